/*
 * Tracks the host's status as four reactive properties: a failed-metrics message, a failed-metrics
 * status, a performance-issues flag and a next-version string. The companion marshaller writes the
 * entity id and then each property in a fixed order, and read rebuilds them in that order through
 * the private constructor. The public no-arg constructor supplies default values. The init block
 * runs for every construction path, so it always marks each property with optimizeNested and
 * registers it as a bindable child.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/*
 * Class to describe Host's application status
 */

class ServerStatus private constructor(
    private val _failedMetricsMessage: RdProperty<String>,
    private val _failedMetricsStatus: RdProperty<String>,
    private val _hasPerformanceIssues: RdProperty<Boolean>,
    private val _backendNextIdeVersion: RdProperty<String>
) : RdBindableBase() {
    companion object : IMarshaller<ServerStatus> {
        override val _type: KClass<ServerStatus> = ServerStatus::class

        /**
         * The read order must match write exactly, because the buffer carries no field names. The
         * two string fields come first, then the Bool, then the last string. The stored id is
         * reapplied with withId so both sides refer to the same entity.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ServerStatus {
            val _id = RdId.read(buffer)
            val _failedMetricsMessage = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _failedMetricsStatus = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _hasPerformanceIssues = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _backendNextIdeVersion = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            return ServerStatus(_failedMetricsMessage, _failedMetricsStatus, _hasPerformanceIssues, _backendNextIdeVersion).withId(_id)
        }

        /**
         * Each property is written whole through RdProperty.write, not just its current value,
         * with the id first.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ServerStatus) {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._failedMetricsMessage)
            RdProperty.write(ctx, buffer, value._failedMetricsStatus)
            RdProperty.write(ctx, buffer, value._hasPerformanceIssues)
            RdProperty.write(ctx, buffer, value._backendNextIdeVersion)
        }
    }
    //fields
    val failedMetricsMessage: IProperty<String>
        get() = _failedMetricsMessage
    val failedMetricsStatus: IProperty<String>
        get() = _failedMetricsStatus
    val hasPerformanceIssues: IProperty<Boolean>
        get() = _hasPerformanceIssues
    val backendNextIdeVersion: IProperty<String>
        get() = _backendNextIdeVersion
    //initializer
    init {
        // The flag is set here in init, and the secondary constructor delegates to the primary
        // one. Instances created by read, deepClone or the no-arg constructor therefore all get
        // the same setting.
        _failedMetricsMessage.optimizeNested = true
        _failedMetricsStatus.optimizeNested = true
        _hasPerformanceIssues.optimizeNested = true
        _backendNextIdeVersion.optimizeNested = true
        // Each property is registered once under a string key. Binding this status then binds all
        // four properties with it.
        bindableChildren.add("failedMetricsMessage" to _failedMetricsMessage)
        bindableChildren.add("failedMetricsStatus" to _failedMetricsStatus)
        bindableChildren.add("hasPerformanceIssues" to _hasPerformanceIssues)
        bindableChildren.add("backendNextIdeVersion" to _backendNextIdeVersion)
    }

    /**
     * The defaults are an empty message, the status string "NORMAL", false for performance issues
     * and an empty next-version string. Instances built by read take their values from the buffer
     * instead.
     */
    constructor() : this(
        RdProperty("", FrameworkMarshallers.String),
        RdProperty("NORMAL", FrameworkMarshallers.String),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String)
    )

    /**
     * Prints each property in declaration order inside an indented block, wrapped in "ServerStatus
     * (" and ")".
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("ServerStatus (")
        printer.indent {
            print("failedMetricsMessage = "); _failedMetricsMessage.print(printer); println()
            print("failedMetricsStatus = "); _failedMetricsStatus.print(printer); println()
            print("hasPerformanceIssues = "); _hasPerformanceIssues.print(printer); println()
            print("backendNextIdeVersion = "); _backendNextIdeVersion.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Each property is cloned instead of shared, and the clone goes through the private
     * constructor so init registers the copies as children.
     */
    override fun deepClone(): ServerStatus   {
        return ServerStatus(
            _failedMetricsMessage.deepClonePolymorphic(),
            _failedMetricsStatus.deepClonePolymorphic(),
            _hasPerformanceIssues.deepClonePolymorphic(),
            _backendNextIdeVersion.deepClonePolymorphic()
        )
    }
}

/*
 * Models a find-usages session: plain values (title, flags, optional goto key), usage and target
 * lists, two optional boolean properties, a re-run signal and a call for adding perform-operation
 * actions. The public constructor creates fresh reactive members. The companion's read rebuilds
 * them from the buffer and restores the entity id. Both lists and the reactive members are
 * registered as bindable children in init, so they bind together with the session. Write and read
 * must keep the same field order, and deepClone builds a new session from cloned children and the
 * same plain values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Takes prebuilt reactive members so that read can pass deserialized instances and deepClone can
 * pass cloned ones. Other callers use the secondary constructor.
 */
class RdFindUsagesSession private constructor(
    val title: String,
    val usages: RdUsageList,
    val targets: RdUsageTargetList,
    val isShowCancelButton: Boolean,
    val showWithSingleUsage: Boolean,
    val gotoSessionKey: Int?,
    private val _isSearchComplete: RdOptionalProperty<Boolean>,
    private val _canReRun: RdOptionalProperty<Boolean>,
    private val _reRun: RdSignal<Unit>,
    private val _addPerformOperationAction: RdCall<RdAddPerformOperationActionRequest, Unit>
) : RdBindableBase() {
    /**
     * Exposes the private backing members through read-only property and signal interfaces, while
     * the backing fields stay available for serialization, printing and cloning.
     * addPerformOperationAction is exposed as the concrete RdCall.
     */
    val isSearchComplete: IOptProperty<Boolean> get() = _isSearchComplete
    val canReRun: IOptProperty<Boolean> get() = _canReRun
    val reRun: ISignal<Unit> get() = _reRun
    val addPerformOperationAction: RdCall<RdAddPerformOperationActionRequest, Unit> get() = _addPerformOperationAction
    
    init {
        // Set in init, so it applies on every construction path, including read and deepClone,
        // which both go through this constructor.
        _isSearchComplete.optimizeNested = true
        _canReRun.optimizeNested = true
        
        // Registers children under the names of their public members. title, the two flags and
        // gotoSessionKey are plain values and are not registered.
        bindableChildren.add("usages" to usages)
        bindableChildren.add("targets" to targets)
        bindableChildren.add("isSearchComplete" to _isSearchComplete)
        bindableChildren.add("canReRun" to _canReRun)
        bindableChildren.add("reRun" to _reRun)
        bindableChildren.add("addPerformOperationAction" to _addPerformOperationAction)
    }
    
    /**
     * Supplies new boolean optional properties, a Unit signal, and a call taking
     * RdAddPerformOperationActionRequest and returning Unit, each built with its marshallers.
     */
    constructor(
        title: String,
        usages: RdUsageList,
        targets: RdUsageTargetList,
        isShowCancelButton: Boolean,
        showWithSingleUsage: Boolean,
        gotoSessionKey: Int?
    ) : this(
        title,
        usages,
        targets,
        isShowCancelButton,
        showWithSingleUsage,
        gotoSessionKey,
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdSignal(FrameworkMarshallers.Void),
        RdCall(RdAddPerformOperationActionRequest, FrameworkMarshallers.Void)
    )
    
    companion object : IMarshaller<RdFindUsagesSession> {
        override val _type: KClass<RdFindUsagesSession> = RdFindUsagesSession::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindUsagesSession  {
            // The entity id comes first, matching write. It is reapplied to the constructed
            // session through withId.
            val _id = RdId.read(buffer)
            val title = buffer.readString()
            val usages = RdUsageList.read(ctx, buffer)
            val targets = RdUsageTargetList.read(ctx, buffer)
            val isShowCancelButton = buffer.readBool()
            val showWithSingleUsage = buffer.readBool()
            // A boolean presence flag frames the nullable key: true is followed by an Int, and
            // false means null. This is the layout writeNullable produces in write.
            val gotoSessionKey = if (buffer.readBoolean()) buffer.readInt() else null
            // Uses the same value marshallers as the public constructor, so both paths yield
            // reactive members of the same kind.
            val _isSearchComplete = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _canReRun = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _reRun = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _addPerformOperationAction = RdCall.read(ctx, buffer, RdAddPerformOperationActionRequest, FrameworkMarshallers.Void)
            return RdFindUsagesSession(
                title,
                usages,
                targets,
                isShowCancelButton,
                showWithSingleUsage,
                gotoSessionKey,
                _isSearchComplete,
                _canReRun,
                _reRun,
                _addPerformOperationAction
            ).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindUsagesSession)  {
            // Writes rdid first, which read restores with withId. Every later step mirrors read in
            // turn, so changing the order on one side alone would shift every following field.
            value.rdid.write(buffer)
            buffer.writeString(value.title)
            RdUsageList.write(ctx, buffer, value.usages)
            RdUsageTargetList.write(ctx, buffer, value.targets)
            buffer.writeBool(value.isShowCancelButton)
            buffer.writeBool(value.showWithSingleUsage)
            // A null key writes only the presence flag. A present key writes the flag followed by
            // the Int.
            buffer.writeNullable (value.gotoSessionKey) { buffer.writeInt(it) }
            RdOptionalProperty.write(ctx, buffer, value._isSearchComplete)
            RdOptionalProperty.write(ctx, buffer, value._canReRun)
            RdSignal.write(ctx, buffer, value._reRun)
            RdCall.write(ctx, buffer, value._addPerformOperationAction)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindUsagesSession (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("usages = "); usages.print(printer); println()
            print("targets = "); targets.print(printer); println()
            print("isShowCancelButton = "); isShowCancelButton.print(printer); println()
            print("showWithSingleUsage = "); showWithSingleUsage.print(printer); println()
            print("gotoSessionKey = "); gotoSessionKey.print(printer); println()
            // Prints the private backing members under their public names.
            print("isSearchComplete = "); _isSearchComplete.print(printer); println()
            print("canReRun = "); _canReRun.print(printer); println()
            print("reRun = "); _reRun.print(printer); println()
            print("addPerformOperationAction = "); _addPerformOperationAction.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdFindUsagesSession  {
        // Passes plain values through as they are and clones the lists and reactive members
        // polymorphically. No id is assigned to the copy here.
        return RdFindUsagesSession(
            title,
            usages.deepClonePolymorphic(),
            targets.deepClonePolymorphic(),
            isShowCancelButton,
            showWithSingleUsage,
            gotoSessionKey,
            _isSearchComplete.deepClonePolymorphic(),
            _canReRun.deepClonePolymorphic(),
            _reRun.deepClonePolymorphic(),
            _addPerformOperationAction.deepClonePolymorphic()
        )
    }
}

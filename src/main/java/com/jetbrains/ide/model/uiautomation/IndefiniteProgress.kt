/*
 * Models a progress indicator with no measurable amount, carrying one optional Boolean,
 * inProgress, that can be bound, printed, deep-cloned and serialized. The private constructor
 * takes the property ready-made, so both the public no-argument constructor and the companion's
 * read can supply it. The companion's read and write must handle the id and the property in the
 * same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class IndefiniteProgress private constructor(
    private val _inProgress: RdOptionalProperty<Boolean>
) : AbstractProgress() {

    init {
        _inProgress.optimizeNested = true
        // Registering the property under "inProgress" makes it a bindable child, so it is bound
        // together with this object.
        bindableChildren.add("inProgress" to _inProgress)
    }

    /**
     * Only the interface is exposed; the concrete RdOptionalProperty stays private for use by
     * serialization and cloning.
     */
    val inProgress: IOptProperty<Boolean> get() = _inProgress

    constructor() : this(
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )

    override fun print(printer: PrettyPrinter) {
        printer.println("IndefiniteProgress (")
        printer.indent {
            print("inProgress = "); _inProgress.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The copied property goes through the private constructor, so the init block registers the
     * copy on the clone as well.
     */
    override fun deepClone(): IndefiniteProgress   {
        return IndefiniteProgress(
            _inProgress.deepClonePolymorphic()
        )
    }

    companion object : IMarshaller<IndefiniteProgress> {
        override val _type: KClass<IndefiniteProgress> = IndefiniteProgress::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IndefiniteProgress  {
            // The id comes first because write puts rdid before the property; changing the order
            // on one side alone would misread the stream.
            val _id = RdId.read(buffer)
            val _inProgress = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return IndefiniteProgress(_inProgress).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IndefiniteProgress)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._inProgress)
        }
    }
}

/*
 * Models a progress that the other side can cancel by firing a signal that carries no payload. The
 * signal is registered as a bindable child, so it is bound along with the object. The companion
 * marshaller writes the object's id and then the signal, and read consumes them in that same
 * order, so the two must change together. deepClone builds a new instance around a clone of the
 * signal, and print renders it for debugging.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CancelableProgress private constructor(
    private val _cancel: RdSignal<Unit>
) : AbstractProgress() {

    val cancel: IAsyncSignal<Unit> get() = _cancel

    init {
        // Set before the child is registered, which matches the IAsyncSignal type that cancel
        // exposes.
        _cancel.async = true
        // Registered under the name "cancel", so the signal is bound together with this object.
        bindableChildren.add("cancel" to _cancel)
    }

    constructor() : this(
        RdSignal(FrameworkMarshallers.Void)
    )

    //companion

    companion object : IMarshaller<CancelableProgress> {
        override val _type: KClass<CancelableProgress> = CancelableProgress::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CancelableProgress  {
            val _id = RdId.read(buffer)
            val _cancel = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId gives the new instance the id read first from the buffer, so both sides refer
            // to the same entity.
            return CancelableProgress(_cancel).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CancelableProgress)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._cancel)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CancelableProgress (")
        printer.indent {
            print("cancel = "); _cancel.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CancelableProgress   {
        // Only the signal is cloned here; no id is assigned, unlike in read.
        return CancelableProgress(
            _cancel.deepClonePolymorphic()
        )
    }
}

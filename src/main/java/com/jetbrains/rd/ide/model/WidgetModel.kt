/*
 * Abstract bindable base holding a nullable anchor string and a signal that carries no payload.
 * The signal is registered as a bindable child. Its companion rebuilds instances of subtypes the
 * reader does not recognize: it reads the shared fields, then keeps the leftover bytes in a
 * placeholder object.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.reactive.ISignal

import kotlin.Unit

abstract class WidgetModel(
        val anchor: String?,
        protected val _updated: RdSignal<Unit>
) : RdBindableBase() {
    companion object : IAbstractDeclaration<WidgetModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): WidgetModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val anchor = buffer.readNullable { buffer.readString() }
            val _updated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The leftover length is the declared size minus what the id, anchor and signal used
            // up; for example, size 40 starting at position 100 with the buffer now at 125 leaves
            // 15 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return WidgetModel_Unknown(anchor, _updated, unknownId, unknownBytes).withId(_id)
        }
    }

    val updated: ISignal<Unit> get() = _updated

    init {
        // Registering the signal under the name "updated" lets the base class bind and unbind it
        // together with this model.
        bindableChildren.add("updated" to _updated)
    }
}

/*
 * Abstract base for action listeners: each one holds a Unit reaction signal, registered as a
 * bindable child, and an overrideDefault flag. The companion reads instances of subtypes this side
 * does not know by taking the shared prefix and keeping the rest as raw bytes in
 * BeActionListener_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal

abstract class BeActionListener : RdBindableBase {
    companion object : IAbstractDeclaration<BeActionListener> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeActionListener  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _reaction = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val overrideDefault = buffer.readBool()
            // everything after the known fields up to the declared size belongs to the unknown subtype
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // For example, if the object starts at position 100 with size 40 and the known fields
            // end at 125, then 15 raw bytes are read, which leaves the buffer exactly at the
            // object's end.
            buffer.readByteArrayRaw(unknownBytes)
            return BeActionListener_Unknown(_reaction, overrideDefault, unknownId, unknownBytes).withId(_id)
        }
    }
    
    
    /**
     * Exposes the same signal through the ISignal interface, while subclasses and marshallers work
     * with the RdSignal in _reaction directly.
     */
    val reaction: ISignal<Unit> get() = _reaction
    protected val _reaction: RdSignal<Unit>
    val overrideDefault: Boolean
    
    constructor(
        _reaction: RdSignal<Unit>,
        overrideDefault: Boolean = false
    ) : super() {
        this._reaction = _reaction
        this.overrideDefault = overrideDefault
        // Adding the signal as a child named reaction means it is bound together with this object.
        bindableChildren.add("reaction" to _reaction)
    }
}

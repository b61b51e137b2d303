/*
 * Declares the abstract bindable base for markup models. When the reader does not recognize an
 * instance's concrete type id, the companion reads the instance's rd id and wraps its remaining
 * bytes in RdMarkupModelBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class RdMarkupModelBase : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<RdMarkupModelBase> {
        // Keeps the remaining raw bytes of an instance whose concrete type is not known here
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdMarkupModelBase  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // The byte count is what remains of the object after its id: an object starting at 100
            // with size 40, whose id read ends at 108, leaves 32 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdMarkupModelBase_Unknown(unknownId, unknownBytes).withId(_id)
        }
    }
}

/*
 * Abstract base for popup view models. Its companion turns a subtype that has no registered
 * serializer into a ProtoViewModel_Unknown, so reading can continue.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class ProtoViewModel : RdBindableBase()  {
    //companion
    
    companion object : IAbstractDeclaration<ProtoViewModel> {
        /**
         * Reads the id, then copies whatever remains of the object's size as raw bytes. For
         * example, an object that starts at 100 with size 40, whose id leaves the position at 108,
         * yields 32 bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ProtoViewModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return ProtoViewModel_Unknown(unknownId, unknownBytes).withId(_id)
        }
        
        
    }
}

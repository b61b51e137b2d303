/*
 * A base type for requests that carry an int id. Its companion decodes instances of subtypes that
 * this side does not recognise.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdRequest (id: Int) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdRequest> {
        /**
         * Reads the shared id, then copies the rest of the size bytes, counted from the object's
         * start, into a raw array. For example, a size of 20 with a 4-byte id keeps 16 bytes for
         * RdRequest_Unknown.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdRequest  {
            val objectStartPosition = buffer.position
            val id = buffer.readInt()
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdRequest_Unknown(id, unknownId, unknownBytes)
        }
        
        
    }
    //fields
    val id : Int = id
}

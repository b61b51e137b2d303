/*
 * Base for response messages that carry the requestId of the request they answer. Its companion
 * turns a response of an unrecognised type into RdResponse_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdResponse (
    val requestId : Int
) : IPrintable {
    companion object : IAbstractDeclaration<RdResponse> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdResponse  {
            val objectStartPosition = buffer.position
            val requestId = buffer.readInt()
            
            // size counts bytes from the object's start. For example, with a start of 100, a size
            // of 20 and a position of 104 after readInt, 16 raw bytes remain to be copied.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdResponse_Unknown(requestId, unknownId, unknownBytes)
        }
        
        
    }
}

/*
 * Abstract base for usage reference kinds. Its companion handles a polymorphic value whose type id
 * the reader does not recognise by keeping the payload as raw bytes in an
 * RdUsageReferenceType_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdUsageReferenceType : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdUsageReferenceType> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdUsageReferenceType  {
            val objectStartPosition = buffer.position
            // The position has not moved since it was captured, so the length comes to size. For
            // example, a size of 12 reads exactly the next 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdUsageReferenceType_Unknown(unknownId, unknownBytes)
        }
    }
}

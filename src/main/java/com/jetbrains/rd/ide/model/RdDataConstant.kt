/*
 * Serves as the abstract base for data-constant values, and its companion rebuilds a value of an
 * unrecognised subtype as an RdDataConstant_Unknown that holds the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdDataConstant : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdDataConstant> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDataConstant  {
            val objectStartPosition = buffer.position
            // The position was read just before this and has not moved, so the length reduces to
            // size. For example, position 40 and size 12 give 40 + 12 - 40 = 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdDataConstant_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

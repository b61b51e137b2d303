/*
 * Acts as the abstract base for tooltip payloads. Its companion turns an object with an
 * unrecognized type id into a TooltipModel_Unknown that keeps its raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class TooltipModel : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<TooltipModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TooltipModel  {
            val objectStartPosition = buffer.position
            // The position has not moved since objectStartPosition was taken, so the array length
            // is exactly size and only that object's bytes are consumed.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)	
            buffer.readByteArrayRaw(unknownBytes)
            return TooltipModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

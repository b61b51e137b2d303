/*
 * Root of a closed family of printable navigation targets, whose companion rebuilds entries with
 * an unrecognized type id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

sealed class Navigation : IPrintable { 
    //companion
    
    companion object : IAbstractDeclaration<Navigation> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): Navigation  {
            val objectStartPosition = buffer.position
            // The position has not moved since objectStartPosition was taken, so the array length
            // equals size; for a size of 12, exactly 12 raw bytes are kept with the unknown id.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return Navigation_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

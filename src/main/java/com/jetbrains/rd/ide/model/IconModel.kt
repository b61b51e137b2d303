/*
 * Abstract base for icon models. Its companion wraps any polymorphic entry with an unrecognized
 * type id into an IconModel_Unknown that holds the raw payload.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class IconModel : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<IconModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): IconModel  {
            val objectStartPosition = buffer.position
            // The position has not moved since objectStartPosition was taken, so exactly size
            // bytes are read.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return IconModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

/*
 * Abstract base for goto keys. Its companion lets the rd serializer turn a key whose type id it
 * does not recognise into a GotoKey_Unknown that holds the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class GotoKey : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<GotoKey> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): GotoKey  {
            val objectStartPosition = buffer.position
            // The position is taken just before this line, so the length reduces to size. For
            // example, a size of 12 copies the next 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return GotoKey_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

/*
 * Abstract base for clipboard patch steps. Its companion lets a reader keep a subtype it does not
 * recognise as raw bytes instead of failing.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdClipboardChange : RdPatchStep() {
    //companion
    
    companion object : IAbstractDeclaration<RdClipboardChange> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdClipboardChange  {
            val objectStartPosition = buffer.position
            // The position has not moved yet, so the length equals size: with position 40 and size
            // 12 it is 40+12-40 = 12 bytes, stored raw in the returned object.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdClipboardChange_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

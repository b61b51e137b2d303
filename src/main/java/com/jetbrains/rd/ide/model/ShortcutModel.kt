/*
 * Abstract base for shortcut models whose companion turns an unrecognized subtype's payload into a
 * ShortcutModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ShortcutModel : IPrintable  {
    //companion
    
    companion object : IAbstractDeclaration<ShortcutModel> {
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ShortcutModel  {
            val position = buffer.position
            // Position is read just before, so the length equals size; for a size of 12 it reads
            // 12 raw bytes.
            val unknownBytes = ByteArray(position + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ShortcutModel_Unknown(unknownId, unknownBytes)
        }
        
    }
}

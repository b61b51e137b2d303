/*
 * Abstract base for editor version values. Its companion handles type ids the reader does not
 * recognize by keeping their payload as raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdAbstractEditorVersion (
    
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdAbstractEditorVersion> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdAbstractEditorVersion  {
            val objectStartPosition = buffer.position
            // The position has not moved since it was saved, so the array is exactly size bytes;
            // e.g. start 40 and size 12 give 40 + 12 - 40 = 12.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdAbstractEditorVersion_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

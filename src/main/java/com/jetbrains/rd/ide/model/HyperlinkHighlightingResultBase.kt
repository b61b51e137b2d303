/*
 * Abstract base for hyperlink highlighting results. Its companion turns a polymorphic entry with
 * an unrecognized type id into a placeholder that holds the entry's raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class HyperlinkHighlightingResultBase : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<HyperlinkHighlightingResultBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): HyperlinkHighlightingResultBase  {
            val objectStartPosition = buffer.position
            // The position is taken before any bytes are consumed, so the array length works out
            // to exactly size; for example, size 12 copies 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return HyperlinkHighlightingResultBase_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}

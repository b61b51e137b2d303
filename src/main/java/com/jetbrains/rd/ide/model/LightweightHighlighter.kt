/*
 * Reads highlighters whose concrete subtype this side does not recognize. The companion reads the
 * shared fields in the order id, properties, start, end, then copies the rest of the object's
 * bytes so LightweightHighlighter_Unknown can write them back unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.util.string.IPrintable

/**
 * These four fields come first in the serialized form; any subtype-specific bytes follow them.
 */
abstract class LightweightHighlighter (
    val id: Long,
    val properties: HighlighterProperties,
    val start: Int,
    val end: Int
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<LightweightHighlighter> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): LightweightHighlighter  {
            // Saved so that the length of the unread tail can be worked out after the known
            // fields.
            val objectStartPosition = buffer.position
            val id = buffer.readLong()
            // Properties are interned through the "Protocol" root when one is registered
            val properties = run {
            val _ctx = (ctx.internRoots["Protocol"] as? IInternRoot)
            if (_ctx != null) run {
                val _value = buffer.readInternId()
                // An invalid id means the writer did not intern the value and wrote it inline
                // right after the id.
                if (_value.isValid) {
                    _ctx.unIntern<HighlighterProperties>(_value)
                }
                else {
                    HighlighterProperties.read(ctx, buffer)
                }
            }
             else {
                HighlighterProperties.read(ctx, buffer)
            }
        }
            val start = buffer.readInt()
            val end = buffer.readInt()
            // Tail length: if the object starts at 100, size is 40 and the position after end is
            // 124, then 16 raw bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return LightweightHighlighter_Unknown(id, properties, start, end, unknownId, unknownBytes)
        }
        
    }
}

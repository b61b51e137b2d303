package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned

/**
 * Abstract base for diff mark highlighters. Concrete subtypes write exactly the fields
 * readUnknownInstance reads, in the same order.
 */
abstract class DiffMarkHighlighterModel (
    layer: Int,
    isExactRange: Boolean,
    documentVersion: AbstractDocumentVersion,
    isGreedyToLeft: Boolean,
    isGreedyToRight: Boolean,
    isThinErrorStripeMark: Boolean,
    textToHighlight: String?,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int
 ) : HighlighterModel(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end) {
    //companion
    
    companion object : IAbstractDeclaration<DiffMarkHighlighterModel> {
        /**
         * Builds a DiffMarkHighlighterModel for a subtype id this side does not know, keeping the fields
         * of the base layout and the remaining bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DiffMarkHighlighterModel  {
            // Recorded so the trailing byte count can be computed from the declared size of the
            // whole object.
            val objectStartPosition = buffer.position
            // This order matches the write order of the concrete diff mark subtypes; changing
            // either one shifts every field read here.
            val layer = buffer.readInt()
            val isExactRange = buffer.readBool()
            val documentVersion = ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion) as AbstractDocumentVersion
            val isGreedyToLeft = buffer.readBool()
            val isGreedyToRight = buffer.readBool()
            val isThinErrorStripeMark = buffer.readBool()
            val textToHighlight = if (!buffer.readBoolean()) null else buffer.readString()
            // Presence flag first, then the interned value; interning lets repeated keys be sent
            // once and referenced afterwards.
            val textAttributesKey = if (!buffer.readBoolean()) null else ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel) }
            val id = buffer.readLong()
            // No presence flag here, because properties are never null.
            val properties = ctx.readInterned(buffer, "Protocol") { _, _ -> HighlighterProperties.read(ctx, buffer) }
            val start = buffer.readInt()
            val end = buffer.readInt()
            // Whatever the known fields did not consume belongs to the unknown subtype, e.g. size
            // 40 with 28 bytes read leaves 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // Fills exactly the array length. If the known fields already read past size, that
            // length is negative and the allocation above throws.
            buffer.readByteArrayRaw(unknownBytes)
            // Keeps the unknown id and the raw trailing bytes next to the base fields instead of
            // dropping them.
            return DiffMarkHighlighterModel_Unknown(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end, unknownId, unknownBytes)
        }
        
        
    }
}

/*
 * Declares the abstract hyperlink-filter model, which adds the includeInOccurenceNavigation flag
 * to the highlighter base fields. It also provides a fallback reader for an instance whose
 * concrete type is given only as unknownId. That reader decodes the shared fields in the same
 * order as FilterHyperlinkModel's marshaller. It then keeps the rest of the object's bytes
 * unparsed, so the value can still be held as a FilterHyperlinkModelBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.impl.readInternId

abstract class FilterHyperlinkModelBase (
    val includeInOccurenceNavigation: Boolean,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int,
    ) : FilterHighlighterModelBase(
    textAttributesKey,
    id,
    properties,
    start,
    end
    ) {
    //companion
    
    companion object : IAbstractDeclaration<FilterHyperlinkModelBase> {
                override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): FilterHyperlinkModelBase {
            // The start position is saved so the leftover byte count can be worked out after the
            // known fields; size is taken to span from here to the object's end.
            val objectStartPosition = buffer.position
            val includeInOccurenceNavigation = buffer.readBool()
            // Uses the same intern-or-polymorphic decoding as FilterHyperlinkModel.read, and the
            // field order here must match that marshaller's write.
            val textAttributesKey = buffer.readNullable { run { val _localVal = ctx.internRoots["Protocol"] as? IInternRoot<Any>
                                                if (_localVal != null) {
                                                    val _id = buffer.readInternId()
                                                    if (_id.isValid) _localVal.unIntern<TextAttributesKeyModel>(_id) else ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel)
                                                } else ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel) } as TextAttributesKeyModel}
            val id = buffer.readLong()
            val properties = run { val _localVal = ctx.internRoots["Protocol"] as? IInternRoot<Any>
                                                if (_localVal != null) {
                                                    val _id = buffer.readInternId()
                                                    if (_id.isValid) _localVal.unIntern<HighlighterProperties>(_id) else HighlighterProperties.read(ctx, buffer)
                                                } else HighlighterProperties.read(ctx, buffer) } as HighlighterProperties
            val start = buffer.readInt()
            val end = buffer.readInt()
            // For example, a start of 100, a size of 40 and a position of 130 after the known
            // fields give 10 trailing bytes. Reading them raw leaves the buffer exactly at the
            // object's end, ready for whatever follows.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The result carries the unknown id and the raw trailing bytes alongside the decoded
            // fields.
            return FilterHyperlinkModelBase_Unknown(includeInOccurenceNavigation, textAttributesKey, id, properties, start, end, unknownId, unknownBytes)
        }
        
    }
}

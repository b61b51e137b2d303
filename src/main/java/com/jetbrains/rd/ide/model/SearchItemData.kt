/*
 * Holds one search result for the rd protocol and turns it into bytes and back. The companion's
 * read and write must walk the fields in the same order, so a change to one needs the same change
 * to the other, or the peer misreads every later field. Nullable fields are sent as a boolean
 * flag, and the value follows only when the flag is true. Interface-typed fields go through the
 * polymorphic serializers so that the concrete subtype is kept. Equality, hashing and pretty
 * printing cover all nine fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The constructor's field order matches the wire order that read and write use.
 */
data class SearchItemData (
    val iconId: IconModel,
    val id: Int,
    val shortName: String,
    val fileId: RdDocumentId?,
    val displayText: RichTextModel,
    val glyphText: String?,
    val glyphIconId: IconModel?,
    val matchScore: Int,
    val matchingRanges: List<RdTextRange>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SearchItemData> {
        /**
         * Reports SearchItemData as the type this marshaller handles.
         */
        override val _type: KClass<SearchItemData> = SearchItemData::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SearchItemData  {
            // This field has no presence flag, so it must always be present. The cast throws if
            // the serializer gives back something other than an IconModel.
            val iconId = ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel
            val id = buffer.readInt()
            val shortName = buffer.readString()
            // The flag is read first. When it is false, nothing else was written for fileId, and
            // reading goes straight on to displayText.
            val fileId = if (buffer.readBoolean()) {ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId.Companion) as RdDocumentId} else { null }
            val displayText = RichTextModel.read(ctx, buffer)
            val glyphText = if (buffer.readBoolean()) {buffer.readString()} else { null }
            val glyphIconId = if (buffer.readBoolean()) {ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel} else { null }
            val matchScore = buffer.readInt()
            // readList calls the lambda once for each element, so an empty list reads no
            // RdTextRange at all.
            val matchingRanges = buffer.readList { RdTextRange.read(ctx, buffer) }
            return SearchItemData(iconId, id, shortName, fileId, displayText, glyphText, glyphIconId, matchScore, matchingRanges)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SearchItemData)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.iconId)
            buffer.writeInt(value.id)
            buffer.writeString(value.shortName)
            // writeNullable writes the presence flag and calls the lambda only for a non-null
            // value. This matches the readBoolean checks in read.
            buffer.writeNullable(value.fileId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RichTextModel.write(ctx, buffer, value.displayText)
            buffer.writeNullable(value.glyphText) { buffer.writeString(it) }
            buffer.writeNullable(value.glyphIconId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.matchScore)
            // Each range is written with RdTextRange.write, to mirror the RdTextRange.read lambda
            // in read.
            buffer.writeList(value.matchingRanges) { v -> RdTextRange.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // The same instance returns true at once, without comparing any fields.
        if (this === other) return true
        // equals and hashCode compare every field, so items differing in any field are unequal.
        if (other == null || other::class != this::class) return false
        
        other as SearchItemData
        
        if (iconId != other.iconId) return false
        if (id != other.id) return false
        if (shortName != other.shortName) return false
        if (fileId != other.fileId) return false
        if (displayText != other.displayText) return false
        if (glyphText != other.glyphText) return false
        if (glyphIconId != other.glyphIconId) return false
        if (matchScore != other.matchScore) return false
        if (matchingRanges != other.matchingRanges) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each step multiplies the running value by 31 and adds the next field's hash, in field
        // order, wrapping on Int overflow. A null field adds 0. For example, if matchScore is 2
        // and every other hash is 0, the result is 2*31 = 62.
        var __r = 0
        __r = __r*31 + iconId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + shortName.hashCode()
        __r = __r*31 + if (fileId != null) fileId.hashCode() else 0
        __r = __r*31 + displayText.hashCode()
        __r = __r*31 + if (glyphText != null) glyphText.hashCode() else 0
        __r = __r*31 + if (glyphIconId != null) glyphIconId.hashCode() else 0
        __r = __r*31 + matchScore.hashCode()
        __r = __r*31 + matchingRanges.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The type name and opening parenthesis go on their own line, and the indent block then
        // prints one field per line.
        printer.println("SearchItemData (")
        printer.indent {
            print("iconId = "); iconId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("shortName = "); shortName.print(printer); println()
            print("fileId = "); fileId.print(printer); println()
            print("displayText = "); displayText.print(printer); println()
            print("glyphText = "); glyphText.print(printer); println()
            print("glyphIconId = "); glyphIconId.print(printer); println()
            print("matchScore = "); matchScore.print(printer); println()
            print("matchingRanges = "); matchingRanges.print(printer); println()
        }
        // The closing parenthesis has no newline after it, so the caller decides what follows.
        printer.print(")")
    }
}

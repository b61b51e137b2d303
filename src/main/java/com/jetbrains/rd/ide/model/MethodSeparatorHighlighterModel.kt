package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Highlighter subtype with no extra fields: everything comes from HighlighterModel. This class
 * defines how that field set is serialized, compared, hashed and printed.
 */
class MethodSeparatorHighlighterModel (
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
    
    companion object : IMarshaller<MethodSeparatorHighlighterModel> {
        override val _type: KClass<MethodSeparatorHighlighterModel> = MethodSeparatorHighlighterModel::class
        
        /**
         * Reads in the exact order write emits. The format is purely positional, so reordering or
         * skipping a step here without the same change in write misreads all later fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MethodSeparatorHighlighterModel  {
            val layer = buffer.readInt()
            val isExactRange = buffer.readBool()
            // Polymorphic: the concrete AbstractDocumentVersion subtype is written before its
            // data, so the cast succeeds for any subtype that was sent.
            val documentVersion = ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion) as AbstractDocumentVersion
            val isGreedyToLeft = buffer.readBool()
            val isGreedyToRight = buffer.readBool()
            val isThinErrorStripeMark = buffer.readBool()
            // A presence flag precedes the text: false means null and nothing more is read,
            // matching writeNullable in write.
            val textToHighlight = if (!buffer.readBoolean()) null else buffer.readString()
            // Interned through the "Protocol" scope, as are properties. Both ends must name the
            // same scope, or an intern reference sent for a repeated value will not resolve.
            val textAttributesKey = if (!buffer.readBoolean()) null else ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel) }
            val id = buffer.readLong()
            val properties = ctx.readInterned(buffer, "Protocol") { _, _ -> HighlighterProperties.read(ctx, buffer) }
            val start = buffer.readInt()
            val end = buffer.readInt()
            return MethodSeparatorHighlighterModel(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end)
        }
        
        /**
         * This sequence is the wire layout and must match read one to one.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MethodSeparatorHighlighterModel)  {
            buffer.writeInt(value.layer)
            buffer.writeBool(value.isExactRange)
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentVersion)
            buffer.writeBool(value.isGreedyToLeft)
            buffer.writeBool(value.isGreedyToRight)
            buffer.writeBool(value.isThinErrorStripeMark)
            buffer.writeNullable(value.textToHighlight) { buffer.writeString(it) }
            buffer.writeNullable(value.textAttributesKey) { ctx.writeInterned(buffer, it, "Protocol") { _, _, v -> ctx.serializers.writePolymorphic(ctx, buffer, v) } }
            buffer.writeLong(value.id)
            ctx.writeInterned(buffer, value.properties, "Protocol") { _, _, v -> HighlighterProperties.write(ctx, buffer, v) }
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class check: another highlighter subtype with the same field values is never equal
        // to this one.
        if (other == null || other::class != this::class) return false
        
        other as MethodSeparatorHighlighterModel
        
        if (layer != other.layer) return false
        if (isExactRange != other.isExactRange) return false
        if (documentVersion != other.documentVersion) return false
        if (isGreedyToLeft != other.isGreedyToLeft) return false
        if (isGreedyToRight != other.isGreedyToRight) return false
        if (isThinErrorStripeMark != other.isThinErrorStripeMark) return false
        if (textToHighlight != other.textToHighlight) return false
        if (textAttributesKey != other.textAttributesKey) return false
        if (id != other.id) return false
        if (properties != other.properties) return false
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds every field with multiplier 31 in declaration order; a null field contributes 0.
        // Overflow wraps, which is fine for hashing. Keep this list aligned with equals.
        var __r = 0
        __r = __r*31 + layer.hashCode()
        __r = __r*31 + isExactRange.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        __r = __r*31 + isGreedyToLeft.hashCode()
        __r = __r*31 + isGreedyToRight.hashCode()
        __r = __r*31 + isThinErrorStripeMark.hashCode()
        __r = __r*31 + (if (textToHighlight != null) textToHighlight.hashCode() else 0)
        __r = __r*31 + (if (textAttributesKey != null) textAttributesKey.hashCode() else 0)
        __r = __r*31 + id.hashCode()
        __r = __r*31 + properties.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MethodSeparatorHighlighterModel (")
        printer.indent {
            print("layer = "); layer.print(printer); println()
            print("isExactRange = "); isExactRange.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
            print("isGreedyToLeft = "); isGreedyToLeft.print(printer); println()
            print("isGreedyToRight = "); isGreedyToRight.print(printer); println()
            print("isThinErrorStripeMark = "); isThinErrorStripeMark.print(printer); println()
            print("textToHighlight = "); textToHighlight.print(printer); println()
            print("textAttributesKey = "); textAttributesKey.print(printer); println()
            print("id = "); id.print(printer); println()
            print("properties = "); properties.print(printer); println()
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Single-line output of print, so toString lists all fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

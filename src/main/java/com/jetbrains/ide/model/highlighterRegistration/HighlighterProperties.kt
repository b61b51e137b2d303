/*
 * Holds six highlighter settings, two string keys and four flags, as an immutable value that can
 * travel over an rd protocol. The companion marshaller writes the two strings and then the four
 * booleans, and reads them back in the same sequence, so the read and write sides must always
 * change together. Equality, hashing and pretty-printing each walk all six fields in declaration
 * order.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlighterProperties (
    val attributeId: String,
    val demoTextTag: String,
    val isRecyclable: Boolean,
    val isVerifiable: Boolean,
    val isBulkUpdatable: Boolean,
    val isVisibleIfFolded: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterProperties> {
        /**
         * Ties this marshaller to the class, so registering the companion with a serializers table
         * maps HighlighterProperties values to it.
         */
        override val _type: KClass<HighlighterProperties> = HighlighterProperties::class
        
        // Strings are interned through the "Protocol" root when it is present, otherwise written inline
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterProperties  {
            // With the root present, an intern id comes first; an invalid id means the writer
            // could not intern the string and sent it raw right after, so this branch must mirror
            // write exactly.
            val attributeId = buffer.run { val __id = ctx.internRoots["Protocol"]; if (__id != null) { val id = readInternId(); if (id.isValid) __id.unIntern<String>(id) else buffer.readString() } else buffer.readString() }
            val demoTextTag = buffer.run { val __id = ctx.internRoots["Protocol"]; if (__id != null) { val id = readInternId(); if (id.isValid) __id.unIntern<String>(id) else buffer.readString() } else buffer.readString() }
            // The four flags follow the strings as recyclable, verifiable, bulk-updatable,
            // visible-if-folded; reordering them here without doing the same in write would swap
            // flag values on the receiving side.
            val isRecyclable = buffer.readBool()
            val isVerifiable = buffer.readBool()
            val isBulkUpdatable = buffer.readBool()
            val isVisibleIfFolded = buffer.readBool()
            return HighlighterProperties(attributeId, demoTextTag, isRecyclable, isVerifiable, isBulkUpdatable, isVisibleIfFolded)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterProperties)  {
            // The intern id is always written, and the raw string follows only when the id is
            // invalid, which is exactly the case the reader checks before falling back to
            // readString.
            buffer.run { val __id = ctx.internRoots["Protocol"]; if (__id != null) { val id = __id.intern(value.attributeId); buffer.writeInternId(id); if (!id.isValid) buffer.writeString(value.attributeId) } else buffer.writeString(value.attributeId) }
            buffer.run { val __id = ctx.internRoots["Protocol"]; if (__id != null) { val id = __id.intern(value.demoTextTag); buffer.writeInternId(id); if (!id.isValid) buffer.writeString(value.demoTextTag) } else buffer.writeString(value.demoTextTag) }
            buffer.writeBool(value.isRecyclable)
            buffer.writeBool(value.isVerifiable)
            buffer.writeBool(value.isBulkUpdatable)
            buffer.writeBool(value.isVisibleIfFolded)
        }
        
        
    }
    //methods
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Any other runtime class, or null, is unequal, so only another HighlighterProperties can
        // match.
        if (other == null || other::class != this::class) return false
        
        other as HighlighterProperties
        
        if (attributeId != other.attributeId) return false
        if (demoTextTag != other.demoTextTag) return false
        if (isRecyclable != other.isRecyclable) return false
        if (isVerifiable != other.isVerifiable) return false
        if (isBulkUpdatable != other.isBulkUpdatable) return false
        if (isVisibleIfFolded != other.isVisibleIfFolded) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies by 31 before adding, giving ((a*31+b)*31+c)... over all six fields,
        // so field order changes the result; Boolean hashes are 1231 for true and 1237 for false,
        // and Int overflow simply wraps.
        __r = __r*31 + attributeId.hashCode()
        __r = __r*31 + demoTextTag.hashCode()
        __r = __r*31 + isRecyclable.hashCode()
        __r = __r*31 + isVerifiable.hashCode()
        __r = __r*31 + isBulkUpdatable.hashCode()
        __r = __r*31 + isVisibleIfFolded.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterProperties (")
        // Inside indent the printer is the receiver, so the bare print and println calls put each
        // field on its own indented line; the closing parenthesis is printed without a trailing
        // newline.
        printer.indent {
            print("attributeId = "); attributeId.print(printer); println()
            print("demoTextTag = "); demoTextTag.print(printer); println()
            print("isRecyclable = "); isRecyclable.print(printer); println()
            print("isVerifiable = "); isVerifiable.print(printer); println()
            print("isBulkUpdatable = "); isBulkUpdatable.print(printer); println()
            print("isVisibleIfFolded = "); isVisibleIfFolded.print(printer); println()
        }
        printer.print(")")
    }
}

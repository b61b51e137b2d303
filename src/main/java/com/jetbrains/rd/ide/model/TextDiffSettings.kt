/*
 * Holds immutable text diff settings: a highlight policy, an ignore policy, a folding context
 * range and a flag for whether folds start expanded. The companion marshaller writes and reads the
 * four fields as a fixed sequence of enum, enum, int and bool, with no tag or length. Equality,
 * hashing and pretty printing all cover the same four fields, so two settings read from identical
 * bytes compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TextDiffSettings (
    val highlightPolicy: DiffHighlightPolicy,
    val ignorePolicy: DiffIgnorePolicy,
    val foldingContextRange: Int,
    val foldingExpandByDefault: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TextDiffSettings> {
        override val _type: KClass<TextDiffSettings> = TextDiffSettings::class
        
        /**
         * Fields must be consumed in exactly the order write emits them, because the buffer
         * carries no field markers; swapping two reads would misread every later value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextDiffSettings {
            val highlightPolicy = buffer.readEnum<DiffHighlightPolicy>()
            val ignorePolicy = buffer.readEnum<DiffIgnorePolicy>()
            val foldingContextRange = buffer.readInt()
            val foldingExpandByDefault = buffer.readBool()
            return TextDiffSettings(highlightPolicy, ignorePolicy, foldingContextRange, foldingExpandByDefault)
        }
        
        /**
         * Emits the same sequence read expects, so any new field has to be added in the same
         * position on both sides.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextDiffSettings)  {
            buffer.writeEnum(value.highlightPolicy)
            buffer.writeEnum(value.ignorePolicy)
            buffer.writeInt(value.foldingContextRange)
            buffer.writeBool(value.foldingExpandByDefault)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes instead of using an is check means an instance is only
        // ever equal to another TextDiffSettings.
        if (other == null || other::class != this::class) return false
        
        other as TextDiffSettings
        
        if (highlightPolicy != other.highlightPolicy) return false
        if (ignorePolicy != other.ignorePolicy) return false
        if (foldingContextRange != other.foldingContextRange) return false
        if (foldingExpandByDefault != other.foldingExpandByDefault) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Starts at 0 and folds in each field as r*31 + hash in declaration order, so objects that
        // equals treats as equal always get equal hashes.
        var __r = 0
        __r = __r*31 + highlightPolicy.hashCode()
        __r = __r*31 + ignorePolicy.hashCode()
        __r = __r*31 + foldingContextRange.hashCode()
        __r = __r*31 + foldingExpandByDefault.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TextDiffSettings (")
        // Inside the indent block, print and println go to the printer, so every field line is
        // written one level deeper.
        printer.indent {
            print("highlightPolicy = "); highlightPolicy.print(printer); println()
            print("ignorePolicy = "); ignorePolicy.print(printer); println()
            print("foldingContextRange = "); foldingContextRange.print(printer); println()
            print("foldingExpandByDefault = "); foldingExpandByDefault.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, which leaves line breaking to the
        // caller, as the field lines above do after each nested print.
        printer.print(")")
    }
}

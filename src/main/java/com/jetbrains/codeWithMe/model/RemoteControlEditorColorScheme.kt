/*
 * Holds an editor color scheme as a value that can cross an rd protocol connection: a dark-theme
 * flag, a list of TextAttributesPair entries and a list of ColorsSchemeColorEntry entries. The
 * companion marshaller writes the three fields in a fixed order and reads them back in that same
 * order. It hands each list element to that element type's own read or write with the same ctx.
 * equals and hashCode cover all three fields, and print renders them through PrettyPrinter.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.highlighterRegistration.ColorsSchemeColorEntry
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RemoteControlEditorColorScheme (
    val isDark: Boolean,
    val textAttributesPairs: List<TextAttributesPair>,
    val colors: List<ColorsSchemeColorEntry>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RemoteControlEditorColorScheme> {
        override val _type: KClass<RemoteControlEditorColorScheme> = RemoteControlEditorColorScheme::class
        
        /**
         * Fields are read in exactly the order write emits them. The buffer carries no field
         * names, so any change in order on one side only would misread the bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlEditorColorScheme  {
            val isDark = buffer.readBool()
            // Each element is decoded by TextAttributesPair's own marshaller, so its layout is
            // defined there, not here.
            val textAttributesPairs = buffer.readList { TextAttributesPair.read(ctx, buffer) }
            val colors = buffer.readList { ColorsSchemeColorEntry.read(ctx, buffer) }
            return RemoteControlEditorColorScheme(isDark, textAttributesPairs, colors)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlEditorColorScheme)  {
            buffer.writeBool(value.isDark)
            buffer.writeList(value.textAttributesPairs) { v -> TextAttributesPair.write(ctx, buffer, v) }
            buffer.writeList(value.colors) { v -> ColorsSchemeColorEntry.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RemoteControlEditorColorScheme
        
        if (isDark != other.isDark) return false
        // List equality is element-wise and order-sensitive, so the same pairs in a different
        // order make two schemes unequal.
        if (textAttributesPairs != other.textAttributesPairs) return false
        if (colors != other.colors) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields in declaration order with multiplier 31. For example, field hashes 1, 2
        // and 3 give ((0*31+1)*31+2)*31+3 = 1026.
        var __r = 0
        __r = __r*31 + isDark.hashCode()
        __r = __r*31 + textAttributesPairs.hashCode()
        __r = __r*31 + colors.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteControlEditorColorScheme (")
        printer.indent {
            print("isDark = "); isDark.print(printer); println()
            print("textAttributesPairs = "); textAttributesPairs.print(printer); println()
            print("colors = "); colors.print(printer); println()
        }
        // The closing parenthesis is printed without a line break, so an enclosing printer can
        // continue on the same line.
        printer.print(")")
    }
}

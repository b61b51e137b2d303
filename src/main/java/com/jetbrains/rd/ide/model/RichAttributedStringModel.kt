/*
 * Carries one styled fragment of text, made of its string, an optional text-attributes key and a
 * font style, and moves it across an rd protocol through the companion marshaller. read and write
 * handle the three fields in the same fixed order, so a change to one must be matched in the
 * other. The text is interned in its own scope, and the key is interned in the "Protocol" scope.
 * equals, hashCode and print follow the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch")
data class RichAttributedStringModel (
    val text: String, 
    val textAttributesKey:TextAttributesKeyModel?, 
    val fontStyle: FontStyle = FontStyle.Regular
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RichAttributedStringModel> {
        override val _type: KClass<RichAttributedStringModel> = RichAttributedStringModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichAttributedStringModel {
            // The scope name must be the same one write uses, or an interned id would be resolved
            // against the wrong table.
            val text = ctx.readInterned(buffer, "RichStringFragmentInternScope") { _, _ -> buffer.readString() }
            // A null marker comes first; a present key is then interned and decoded
            // polymorphically, so the stream records which concrete subtype was sent.
            val textAttributesKey = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel) } }
            // Font style is read last, matching write's order of text, key, then style.
            val fontStyle = buffer.readEnum<FontStyle>()
            return RichAttributedStringModel(text, textAttributesKey, fontStyle)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichAttributedStringModel)  {
            // The steps here must stay in the same order as in read, because the buffer carries no
            // field names.
            ctx.writeInterned(buffer, value.text, "RichStringFragmentInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeNullable(value.textAttributesKey) { ctx.writeInterned(buffer, it, "Protocol") { _, _, internedValue -> ctx.serializers.writePolymorphic(ctx, buffer, internedValue) } }
            buffer.writeEnum(value.fontStyle)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime class is compared, so an instance of any other class is never equal,
        // even with the same fields.
        if (other == null || other::class != this::class) return false
        
        other as RichAttributedStringModel
        
        if (text != other.text) return false
        if (textAttributesKey != other.textAttributesKey) return false
        if (fontStyle != other.fontStyle) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + text.hashCode()
        // A null key adds 0. For example, with a text hash of 1, a null key and a style hash of 2:
        // ((0*31+1)*31+0)*31+2 = 963.
        __r = __r*31 + if (textAttributesKey != null) textAttributesKey.hashCode() else 0
        __r = __r*31 + fontStyle.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RichAttributedStringModel (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("textAttributesKey = "); textAttributesKey.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
        }
        printer.print(")")
    }
}

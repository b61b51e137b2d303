/*
 * Stores one text fragment with a grayed flag, an effect style and a font style, and serializes
 * them in a fixed order: text, isGrayed, effectStyle, fontStyle. The text is sent as an intern id
 * when the serialization context has a root under the CompletionPresentationPartInternScope key.
 * Reader and writer must agree on whether that root exists, because one side then expects an id
 * before any string. Equality and hashing cover all four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * effectStyle and fontStyle default to None and Regular, but the marshaller writes both fields
 * every time, so the defaults only affect code that builds parts directly.
 */
data class CompletionPresentationPart (
    val text: String,
    val isGrayed: Boolean,
    val effectStyle: EffectStyle = EffectStyle.None,
    val fontStyle: FontStyle = FontStyle.Regular
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionPresentationPart> {
        override val _type: KClass<CompletionPresentationPart> = CompletionPresentationPart::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationPart  {
            // text goes through the intern scope when the context has one, otherwise it is a plain string
            val text = ctx.internRoots["CompletionPresentationPartInternScope"]?.let{root -> 
                val id = buffer.readInternId()
                // An invalid id means the writer did not intern the text and sent the raw string
                // right after the id, so the string is read next.
                if (id.isValid) {
                    root.unIntern<String>(id)
                } else {
                    buffer.readString()
                }
            } ?: buffer.readString()
            // These reads must match the write order exactly; if either side is reordered, every
            // later field in the buffer is misread.
            val isGrayed = buffer.readBool()
            val effectStyle = buffer.readEnum<EffectStyle>()
            val fontStyle = buffer.readEnum<FontStyle>()
            return CompletionPresentationPart(text, isGrayed, effectStyle, fontStyle)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationPart)  {
            // text goes through the intern scope when the context has one, otherwise it is a plain string
            (ctx.internRoots["CompletionPresentationPartInternScope"])?.let{root -> 
                val id = root.intern(value.text)
                buffer.writeInternId(id)
                // In this branch the id is always written first, and the raw string is added only
                // when interning gives an invalid id, matching the isValid branch in read.
                if (!id.isValid) buffer.writeString(value.text)
            } ?: buffer.writeString(value.text)
            buffer.writeBool(value.isGrayed)
            buffer.writeEnum(value.effectStyle)
            buffer.writeEnum(value.fontStyle)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CompletionPresentationPart
        
        if (text != other.text) return false
        if (isGrayed != other.isGrayed) return false
        if (effectStyle != other.effectStyle) return false
        if (fontStyle != other.fontStyle) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each field folds in as r = r*31 + h, so fields hashing to a, b, c, d give
        // ((a*31+b)*31+c)*31+d, with Int overflow wrapping silently.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + isGrayed.hashCode()
        __r = __r*31 + effectStyle.hashCode()
        __r = __r*31 + fontStyle.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationPart (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("isGrayed = "); isGrayed.print(printer); println()
            print("effectStyle = "); effectStyle.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * An immutable pair of a string key and IdeaTextAttributes that can travel over the protocol. The
 * companion marshaller writes the key and then the attributes, and reads them back in that same
 * order. equals and hashCode both use the two fields, and print renders them as an indented block.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributes
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TextAttributesPair (
    val key: String,
    val textAttributes: IdeaTextAttributes
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TextAttributesPair> {
        override val _type: KClass<TextAttributesPair> = TextAttributesPair::class
        
        /**
         * The read order must match write: the key string comes first, then the attributes through
         * IdeaTextAttributes' own marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextAttributesPair  {
            val key = buffer.readString()
            val textAttributes = IdeaTextAttributes.read(ctx, buffer)
            return TextAttributesPair(key, textAttributes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextAttributesPair)  {
            buffer.writeString(value.key)
            IdeaTextAttributes.write(ctx, buffer, value.textAttributes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same class, not merely an instance, before the fields are compared.
        if (other == null || other::class != this::class) return false
        
        other as TextAttributesPair
        
        if (key != other.key) return false
        if (textAttributes != other.textAttributes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Combines the field hashes with the multiplier 31: a key hash k and an attributes hash a
        // give 31*k + a, wrapping on Int overflow.
        __r = __r*31 + key.hashCode()
        __r = __r*31 + textAttributes.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Nests the attributes' own print output under the key inside an indented block.
        printer.println("TextAttributesPair (")
        printer.indent {
            print("key = "); key.print(printer); println()
            print("textAttributes = "); textAttributes.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Wraps a single language name for the rd protocol, and the companion marshaller writes and reads
 * only that string, so the encoded form is the string alone. Equality and hashing depend only on
 * the name, and print renders it as one indented name field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdLanguage (
    val name: String
) : IPrintable {
    companion object : IMarshaller<RdLanguage> {
        override val _type: KClass<RdLanguage> = RdLanguage::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLanguage  {
            val name = buffer.readString()
            return RdLanguage(name)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLanguage) {
            buffer.writeString(value.name)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdLanguage
        
        if (name != other.name) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        // Starting from zero, one round of multiply-by-31 leaves the result equal to
        // name.hashCode(), so two instances with the same name hash alike.
        __r = __r*31 + name.hashCode()
        return __r
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLanguage (")
        printer.indent {
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Wraps a single string, rawKey, as a protocol value that can be written, read, compared and
 * printed. The companion marshaller writes only that string and read builds a new instance from
 * it, so the wire form is exactly one string. Equality and hash depend only on rawKey.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class KeyPathComponents (
    val rawKey: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<KeyPathComponents> {
        override val _type: KClass<KeyPathComponents> = KeyPathComponents::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): KeyPathComponents  {
            val rawKey = buffer.readString()
            return KeyPathComponents(rawKey)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: KeyPathComponents)  {
            buffer.writeString(value.rawKey)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Null or an object of any other class is unequal, so the cast below cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as KeyPathComponents
        
        if (rawKey != other.rawKey) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the hash equals rawKey.hashCode(); for "a" that is 0*31 + 97 = 97.
        __r = __r*31 + rawKey.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("KeyPathComponents (")
        printer.indent {
            print("rawKey = "); rawKey.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Holds a pair of strings, type and value, and carries its own wire format: the companion
 * marshaller reads and writes both strings in a fixed order, while equals, hashCode and print give
 * field-by-field comparison, hashing and indented text output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdLiveTemplateMacroArg (
    val type: String,
    val value: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdLiveTemplateMacroArg> {
        override val _type: KClass<RdLiveTemplateMacroArg> = RdLiveTemplateMacroArg::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLiveTemplateMacroArg  {
            val type = buffer.readString()
            val value = buffer.readString()
            return RdLiveTemplateMacroArg(type, value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLiveTemplateMacroArg)  {
            buffer.writeString(value.type)
            buffer.writeString(value.value)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdLiveTemplateMacroArg
        
        if (type != other.type) return false
        if (value != other.value) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the field hashes with multiplier 31: with a type hash of 2 and a value hash of 5,
        // the result is (0*31+2)*31+5 = 67, and Int arithmetic wraps on overflow.
        var __r = 0
        __r = __r*31 + type.hashCode()
        __r = __r*31 + value.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLiveTemplateMacroArg (")
        printer.indent {
            print("type = "); type.print(printer); println()
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}

package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Wraps one string; on the wire it is exactly that string, and equality and hash depend on it
 * alone.
 */
data class StringValue (
    val value: String
) : PredefinedValue() {
    //companion
    
    companion object : IMarshaller<StringValue> {
        override val _type: KClass<StringValue> = StringValue::class
        
        /**
         * Must consume the same single string that write emits, or every later value in the buffer
         * is read shifted.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StringValue  {
            val value = buffer.readString()
            return StringValue(value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StringValue)  {
            buffer.writeString(value.value)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as StringValue
        
        if (value != other.value) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the hash is just value.hashCode(): 0*31 + h = h.
        __r = __r*31 + value.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StringValue (")
        printer.indent {
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Carries a single Double as a PredefinedValue that is serialized as the raw double, with
 * equality, hashing and printing based on that number alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DoubleValue(
    val value: Double
) : PredefinedValue() {
    companion object : IMarshaller<DoubleValue> {
        override val _type: KClass<DoubleValue> = DoubleValue::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DoubleValue)  {
            // Read and write must stay symmetric: the buffer holds exactly one double for this
            // object and no type tag, so read takes it back with readDouble.
            buffer.writeDouble(value.value)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DoubleValue  {
            val value  = buffer.readDouble()
            return DoubleValue(value)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class match keeps other PredefinedValue subtypes from comparing equal to a
        // DoubleValue.
        if (other == null || other::class != this::class) return false
        
        other as DoubleValue
        
        if (value != other.value) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + value.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DoubleValue (")
        printer.indent {
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        // toString reuses print with a single-line printer, so both outputs list the same field.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

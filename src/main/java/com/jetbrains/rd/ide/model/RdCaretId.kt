/*
 * Identifies a caret by a boolean flag and a long number, so the same number paired with different
 * flags gives two distinct ids. The marshaller writes the boolean and then the 64-bit long, and
 * reads them back in that same order. Equality compares both fields, and the hash combines both of
 * them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdCaretId (
    val isClient: Boolean,
    val number: Long
) : IPrintable {
    
    companion object : IMarshaller<RdCaretId> {
        override val _type: KClass<RdCaretId> = RdCaretId::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretId  {
            // The flag comes before the number on the wire, mirroring write; reversing either side
            // would read the long's first byte as the flag.
            val isClient = buffer.readBool()
            val number = buffer.readLong()
            return RdCaretId(isClient, number)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretId)  {
            buffer.writeBool(value.isClient)
            buffer.writeLong(value.number)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other)  return true
        if (other?.javaClass != javaClass) return false
        other as RdCaretId
        if (isClient != other.isClient)  return false
        if (number != other.number)  return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: with isClient = true and number = 5, r becomes true.hashCode(), which is
        // 1231; the next step gives 1231*31 + 5 = 38166.
        __r = __r*31 + isClient.hashCode()
        __r = __r*31 + number.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretId (")
        printer.indent {
            print("isClient = "); isClient.print(printer); println()
            print("number = "); number.print(printer); println()
        }
        printer.print(")")
    }
}

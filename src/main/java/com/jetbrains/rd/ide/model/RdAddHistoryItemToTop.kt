/*
 * Represents an RdClipboardChange that carries one string. The superclass takes no constructor
 * arguments, so the companion marshaller reads and writes only that string. Equality and hashing
 * depend only on the string and the exact class, and toString reuses print on a single-line
 * printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdAddHistoryItemToTop (
    val string: String
) : RdClipboardChange() {
    //companion
    
    companion object : IMarshaller<RdAddHistoryItemToTop> {
        override val _type: KClass<RdAddHistoryItemToTop> = RdAddHistoryItemToTop::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddHistoryItemToTop  {
            val string = buffer.readString()
            return RdAddHistoryItemToTop(string)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddHistoryItemToTop)  {
            buffer.writeString(value.string)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requiring the exact same class means subclass instances never compare equal, even when
        // their strings match.
        if (other == null || other::class != this::class) return false
        
        other as RdAddHistoryItemToTop
        
        if (string != other.string) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since __r starts at 0, the result is just string.hashCode(): for example, a string hash
        // of 5 gives 0*31+5 = 5.
        __r = __r*31 + string.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAddHistoryItemToTop (")
        printer.indent {
            print("string = "); string.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The result is the same text print produces, without line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * A pair of integer indices that can be sent over the rd protocol. The companion marshaller writes
 * firstIndex and then lastIndex as two ints, and reads them back in the same order. equals,
 * hashCode and print all work on those same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Nothing checks that firstIndex is at most lastIndex, so any two ints, including negative ones,
 * round-trip unchanged.
 */
data class IndexRange (
    val firstIndex : Int,
    val lastIndex : Int
) : IPrintable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or differently classed other returns false here, so the cast below cannot fail.
        if (other?.javaClass != this.javaClass) return false
        
        other as IndexRange
        
        if (firstIndex != other.firstIndex) return false
        if (lastIndex != other.lastIndex) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + firstIndex.hashCode()
        // Worked example: firstIndex 2 and lastIndex 5 give (0*31+2)*31+5 = 67.
        __r = __r*31 + lastIndex.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("IndexRange (")
        printer.indent {
            print("firstIndex = "); firstIndex.print(printer); println()
            print("lastIndex = "); lastIndex.print(printer); println()
        }
        printer.print(")")
    }
    
    companion object : IMarshaller<IndexRange> {
        override val _type: KClass<IndexRange> = IndexRange::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IndexRange  {
            // Reads must follow the order that write uses, because swapping these two lines would
            // silently swap the fields.
            val firstIndex = buffer.readInt()
            val lastIndex = buffer.readInt()
            return IndexRange(firstIndex, lastIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IndexRange)  {
            buffer.writeInt(value.firstIndex)
            buffer.writeInt(value.lastIndex)
        }
        
        
    }
}

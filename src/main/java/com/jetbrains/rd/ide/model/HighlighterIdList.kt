/*
 * Wraps a list of Long highlighter ids so the whole list travels as one rd value. write hands the
 * list to writeList and writes each element as a long, and read rebuilds it with readList, reading
 * a long per element. Equality and hashing defer to the list itself, so element order and
 * duplicates both matter.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlighterIdList (
    val elements: List<Long>
) : IPrintable {
    companion object : IMarshaller<HighlighterIdList> {
        override val _type: KClass<HighlighterIdList> = HighlighterIdList::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterIdList  {
            // readList is the counterpart of the writeList call in write. The lambda reads one
            // long for each element, so an empty list round-trips as an empty list.
            val elements = buffer.readList { buffer.readLong() }
            return HighlighterIdList(elements)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterIdList)  {
            buffer.writeList(value.elements) { buffer.writeLong(it) }
        }
        
        
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterIdList (")
        printer.indent {
            // The list prints through the PrettyPrinter extension inside the indented block.
            print("elements = "); elements.print(printer); println()
        }
        printer.print(")")
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as HighlighterIdList
        
        // List equality is element-wise and order-sensitive: [1, 2] and [2, 1] are unequal, and
        // [1, 1] differs from [1].
        if (elements != other.elements) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since the running value starts at 0, the result equals elements.hashCode() exactly.
        __r = __r*31 + elements.hashCode()
        return __r
    }
}

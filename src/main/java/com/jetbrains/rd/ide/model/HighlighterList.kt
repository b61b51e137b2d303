/*
 * Wraps a list of highlighter models as an rd value with structural equality, hashing and pretty
 * printing. The companion marshaller writes an Int element count and then each element
 * polymorphically, and read consumes the same layout in the same order, so the two methods must
 * change together. Equality and hash depend only on the element list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlighterList (
    val elements: List<HighlighterModel>
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterList> {
        override val _type: KClass<HighlighterList> = HighlighterList::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterList  {
            val len = buffer.readInt()
            // A negative count cannot describe a list, so reading stops here before any allocation
            // or element read.
            if (len < 0) throw NullPointerException("Length of array is negative: ${len}")
            
            val res = ArrayList<HighlighterModel>(len)
            // The range 1..len is empty when len is 0, so a zero count yields an empty list
            // without touching the buffer further.
            for (i in 1..len)
                // The polymorphic reader picks the concrete subclass from the stream, and the cast
                // relies on that subclass extending HighlighterModel.
                res.add(ctx.serializers.readPolymorphic(ctx, buffer, HighlighterModel) as HighlighterModel)
            return HighlighterList(res)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterList)  {
            // The count goes first so read knows how many polymorphic elements follow.
            buffer.writeInt(value.elements.size)
            for (it in value.elements) {
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as HighlighterList
        
        if (elements != other.elements) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result equals elements.hashCode(), matching equals, which compares
        // only elements.
        __r = __r*31 + elements.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HighlighterList (")
        printer.indent {
            print("elements = "); elements.print(printer); println()
        }
        printer.print(")")
    }
}

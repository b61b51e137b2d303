/*
 * Carries one search answer: the request text, a scope flag and the matching items, along with its
 * own wire marshaller. The write and read methods handle the fields in the same fixed order: text,
 * then flag, then a count-prefixed item list. Changing the order in one without the other would
 * misread every later field. Equality and hashing cover all three fields, with items compared by
 * list contents.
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

data class GotoResultList (
    val requestText: String,
    val requestScope: Boolean,
    val items: List<SearchItemData>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<GotoResultList> {
        override val _type: KClass<GotoResultList> = GotoResultList::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoResultList)  {
            buffer.writeString(value.requestText)
            buffer.writeBool(value.requestScope)
            // The count goes first so that read knows how many items to expect. Each item is then
            // written with SearchItemData's marshaller directly, with no type tag.
            buffer.writeInt(value.items.size); for (v in value.items) SearchItemData.write(ctx, buffer, v)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoResultList  {
            val _requestText = buffer.readString()
            val _requestScope = buffer.readBool()
            val _items = run {
                val _len = buffer.readInt()
                // A negative count stops the read with an exception before any list is allocated.
                // A count of 0 gives the empty range 1..0, so an empty list comes back.
                if (_len < 0) throw NullPointerException("Length of array is negative: $_len")
                val _list = ArrayList<SearchItemData>(_len)
                for (_i in 1.._len) {
                    _list += SearchItemData.read(ctx, buffer)
                }
                _list
            }
            return GotoResultList(_requestText, _requestScope, _items)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so only another GotoResultList can match.
        if (other == null || other::class != this::class) return false
        
        other as GotoResultList
        
        if (requestText != other.requestText) return false
        if (requestScope != other.requestScope) return false
        if (items != other.items) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds fields in declaration order with multiplier 31. For example, two lists equal
        // except that the flag is true in one and false in the other hash differently, since
        // Boolean hash codes are 1231 and 1237.
        var __r = 0
        __r = __r*31 + requestText.hashCode()
        __r = __r*31 + requestScope.hashCode()
        __r = __r*31 + items.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GotoResultList (")
        printer.indent {
            print("requestText = "); requestText.print(printer); println()
            print("requestScope = "); requestScope.print(printer); println()
            print("items = "); items.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving what follows to the
        // caller.
        printer.print(")")
    }
}

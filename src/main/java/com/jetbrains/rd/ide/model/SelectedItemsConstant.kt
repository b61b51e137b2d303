/*
 * Wraps a list of Int values as a data constant. The list is marshalled as a length prefix
 * followed by each value, equality and hashing follow the list contents, and toString gives a
 * single-line pretty print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SelectedItemsConstant (
    val items: List<Int>
) : RdDataConstant() {
    //companion
    
    companion object : IMarshaller<SelectedItemsConstant> {
        override val _type: KClass<SelectedItemsConstant> = SelectedItemsConstant::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SelectedItemsConstant  {
            val items = let {
                val len = buffer.readInt()
                // A negative length stops the read with an exception. A length of 0 yields an
                // empty list because 1..0 runs no iterations.
                if (len < 0) throw NullPointerException("Length of array is negative: $len")
                val res = ArrayList<Int>(len)
                for (i in 1..len) res += buffer.readInt()
                res
            }
            return SelectedItemsConstant(items)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SelectedItemsConstant) {
            // The size goes first so read knows how many values follow. For example, [5, 7] is
            // written as 2, 5, 7.
            buffer.writeInt(value.items.size)
            for (item_0 in value.items) {
                buffer.writeInt(item_0)
            }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes keeps instances of different classes unequal even when their
        // lists match.
        if (other == null || this::class != other::class) return false
        
        other as SelectedItemsConstant
        
        if (items != other.items) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result equals items.hashCode(), so equal lists give equal hashes.
        __r = __r*31 + items.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SelectedItemsConstant (")
        printer.indent {
            print("items = "); items.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String {
        val printer = PrettyPrinter()
        printer.singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * Carries a list of integer item ids as a value that can be sent over the protocol and printed.
 * The companion marshaller writes the list with writeList, each element as an Int, and read
 * rebuilds it with readList in the same order. Equality and hashing depend only on the list, so
 * two instances with the same ids in the same order are equal.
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

data class ItemsToUpdate (
    val itemIds: List<Int>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ItemsToUpdate> {
        override val _type: KClass<ItemsToUpdate> = ItemsToUpdate::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ItemsToUpdate  {
            // The lambda runs once per stored element, so an empty list reads back as an empty
            // list.
            val itemIds = buffer.readList { buffer.readInt() }
            return ItemsToUpdate(itemIds)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ItemsToUpdate)  {
            buffer.writeList(value.itemIds) { v -> buffer.writeInt(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ItemsToUpdate
        
        if (itemIds != other.itemIds) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, the result equals itemIds.hashCode(); an empty list gives 0*31 + 1 =
        // 1.
        __r = __r*31 + itemIds.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ItemsToUpdate (")
        printer.indent {
            print("itemIds = "); itemIds.print(printer); println()
        }
        printer.print(")")
    }
}

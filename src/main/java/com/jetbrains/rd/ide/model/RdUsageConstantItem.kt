/*
 * Defines a value of two strings and an int that the protocol carries as an element of
 * RdUsageConstant's list. The companion writes listId, itemId and groupName in that fixed order,
 * and read consumes them in the same order, so the two methods must change together. equals and
 * hashCode are written out and compare all three fields, and print lays out each field on its own
 * indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUsageConstantItem (
    val listId: String,
    val itemId: Int,
    val groupName: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUsageConstantItem> {
        override val _type: KClass<RdUsageConstantItem> = RdUsageConstantItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageConstantItem  {
            // The read order string, int, string must match write exactly, or the following fields
            // would be decoded from the wrong bytes.
            val listId = buffer.readString()
            val itemId = buffer.readInt()
            val groupName = buffer.readString()
            return RdUsageConstantItem(listId, itemId, groupName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageConstantItem)  {
            buffer.writeString(value.listId)
            buffer.writeInt(value.itemId)
            buffer.writeString(value.groupName)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matching exact runtime classes keeps equals symmetric, because no subclass instance can
        // compare equal to this one.
        if (other == null || this::class != other::class) return false
        
        other as RdUsageConstantItem
        
        if (listId != other.listId) return false
        if (itemId != other.itemId) return false
        if (groupName != other.groupName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With listId hashing to a, itemId 5 and groupName hashing to g, the result is (a*31 +
        // 5)*31 + g = 961a + 155 + g, and Int overflow wraps silently.
        __r = __r*31 + listId.hashCode()
        __r = __r*31 + itemId.hashCode()
        __r = __r*31 + groupName.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageConstantItem (")
        // Inside indent, each field is printed as name, value and then a line break, and the
        // closing parenthesis is printed after the block.
        printer.indent {
            print("listId = "); listId.print(printer); println()
            print("itemId = "); itemId.print(printer); println()
            print("groupName = "); groupName.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Holds an ordered list of usage items and moves it across the protocol through its companion
 * marshaller, which reads and writes the list by handing each element to the RdUsageConstantItem
 * marshaller. Equality and hashing depend only on that list, and toString reuses print with a
 * single-line printer, so both textual forms stay in step.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdUsageConstant (
    val selectedItems: List<RdUsageConstantItem>
) : RdDataConstant()  {
    
    companion object : IMarshaller<RdUsageConstant> {
        override val _type: KClass<RdUsageConstant> = RdUsageConstant::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageConstant  {
            // Elements come back in the order writeList emitted them, and each is decoded by the
            // item marshaller, so any change to an item's byte layout must be made in both of that
            // type's read and write.
            val selectedItems = buffer.readList { com.jetbrains.rd.ide.model.RdUsageConstantItem.read(ctx, buffer) }
            return RdUsageConstant(selectedItems)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageConstant)  {
            buffer.writeList(value.selectedItems) { v -> com.jetbrains.rd.ide.model.RdUsageConstantItem.write(ctx, buffer, v) }
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an instance of a subclass
        // never equals an instance of this class, even when the lists match.
        if (other == null || this::class != other::class) return false
        
        other as RdUsageConstant
        
        // List equality is element by element and depends on order, using
        // RdUsageConstantItem.equals for each pair.
        if (selectedItems != other.selectedItems) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since the accumulator starts at 0, the result is just selectedItems.hashCode(), because
        // 0*31 + h = h.
        __r = __r*31 + selectedItems.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageConstant (")
        printer.indent {
            print("selectedItems = "); selectedItems.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        // The single-line printer folds the println calls made in print onto one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

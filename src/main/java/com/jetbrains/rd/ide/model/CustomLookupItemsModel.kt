/*
 * Holds one snapshot of completion lookup entries and moves it over the rd protocol as a plain
 * value. The companion's read and write define the wire layout, and print renders the same fields
 * as indented debug text. The layout is a fixed sequence: the item list, then lookupItemCount,
 * then selectedIndex. read must consume fields in exactly the order write emits them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.readList

data class CustomLookupItemsModel (
    val lookupItems: List<CompletionItem>,
    val lookupItemCount: Int,
    val selectedIndex: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CustomLookupItemsModel> {
        override val _type: KClass<CustomLookupItemsModel> = CustomLookupItemsModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomLookupItemsModel  {
            // Each element is decoded with CompletionItem.read, and readList takes the element
            // count from the prefix that writeList puts in front of the list.
            val lookupItems = buffer.readList { CompletionItem.read(ctx, buffer) }
            // The count travels as its own int rather than being taken from the list, so
            // lookupItemCount is not forced to equal lookupItems.size.
            val lookupItemCount = buffer.readInt()
            val selectedIndex = buffer.readInt()
            return CustomLookupItemsModel(lookupItems, lookupItemCount, selectedIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomLookupItemsModel) {
            // The list goes first and the two ints follow it; any reordering here must be matched
            // in read, or the ints would be decoded from list bytes.
            buffer.writeList(value.lookupItems) { v -> CompletionItem.write(ctx, buffer, v) }
            buffer.writeInt(value.lookupItemCount)
            buffer.writeInt(value.selectedIndex)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CustomLookupItemsModel (")
        // Each field goes on its own indented line, so a model with selectedIndex 2 shows a line
        // "selectedIndex = 2" between the opening and closing parentheses.
        printer.indent {
            print("lookupItems = "); lookupItems.print(printer); println()
            print("lookupItemCount = "); lookupItemCount.print(printer); println()
            print("selectedIndex = "); selectedIndex.print(printer); println()
        }
        printer.print(")")
    }
}

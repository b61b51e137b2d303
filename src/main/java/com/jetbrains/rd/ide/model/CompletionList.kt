/*
 * Holds a list of completion items and serves as its own marshaller and pretty printer. read
 * rebuilds the list by calling CompletionItem.read once per element. write emits each item through
 * CompletionItem.write, so both sides must use the same element encoding. print renders the items
 * inside an indented block.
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

data class CompletionList (
    val items: List<CompletionItem>,
    ) : IPrintable {
    
    companion object : IMarshaller<CompletionList> {
        override val _type: KClass<CompletionList> = CompletionList::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionList {
            // Elements come back in the order write emitted them, and items is the only field on
            // the wire.
            val items = buffer.readList { CompletionItem.read(ctx, buffer) }
            return CompletionList(items)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionList)  {
            buffer.writeList(value.items) { v -> CompletionItem.write(ctx, buffer, v) }
        }
        
        
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionList (")
        printer.indent {
            print("items = "); items.print(printer); println()
        }
        printer.print(")")
    }
}

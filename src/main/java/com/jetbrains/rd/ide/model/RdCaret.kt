/*
 * Describes one caret as three nested serializable values: its id, a document offset with its
 * virtual-position model, and its selection. The marshaller delegates each field to that type's
 * own read or write in the order id, offset, selection, so the caret's byte layout is the three
 * nested layouts placed back to back. The explicit equals and hashCode replace the data-class
 * versions but compare and combine the same three properties.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class RdCaret (
    val id: RdCaretId,
    val offset: DocOffsetAndVirtualModel,
    val selection: RdSelection
) : IPrintable {
    
    companion object : IMarshaller<RdCaret> {
        override val _type: KClass<RdCaret> = RdCaret::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaret  {
            // This order must match write below; each nested reader consumes only its own bytes,
            // so swapping two steps shifts every later field onto the wrong data.
            val id = RdCaretId.read(ctx, buffer)
            val offset = DocOffsetAndVirtualModel.read(ctx, buffer)
            val selection = RdSelection.read(ctx, buffer)
            return RdCaret(id, offset, selection)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaret)  {
            RdCaretId.write(ctx, buffer, value.id)
            DocOffsetAndVirtualModel.write(ctx, buffer, value.offset)
            RdSelection.write(ctx, buffer, value.selection)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other)  return true
        // The javaClass check rejects null and every other class, subclasses included, before the
        // cast below.
        if (other?.javaClass != javaClass) return false
        other as RdCaret
        if (id != other.id)  return false
        if (offset != other.offset)  return false
        if (selection != other.selection)  return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash folds in the same fields equals checks, in the same order, so values that are
        // equal always produce the same hash.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + selection.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each child's print runs inside indent, so the nested values show up one level deeper
        // than the caret's own header.
        printer.println("RdCaret (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("selection = "); selection.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Describes a request to complete a completion item in one editor, carrying the typed character,
 * the editor id and the item, plus an id handed to RdRequest. The marshaller writes id, char,
 * editor id and item in that order, and read must consume them in the same order. Equality,
 * hashing and printing all cover the same four fields, and toString reuses the printer on a single
 * line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCompleteItemRequest (
    val char: Char,
    val editorId: TextControlId,
    val item: com.jetbrains.rd.ide.model.CompletionItem,
    id: Int
) : RdRequest(id)  {
    //companion
    
    companion object : IMarshaller<RdCompleteItemRequest> {
        override val _type: KClass<RdCompleteItemRequest> = RdCompleteItemRequest::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCompleteItemRequest  {
            // The id is on the wire first even though the constructor takes it last.
            val id = buffer.readInt()
            val char = buffer.readChar()
            val editorId = TextControlId.read(ctx, buffer)
            val item = com.jetbrains.rd.ide.model.CompletionItem.read(ctx, buffer)
            return RdCompleteItemRequest(char, editorId, item, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCompleteItemRequest)  {
            buffer.writeInt(value.id)
            buffer.writeChar(value.char)
            TextControlId.write(ctx, buffer, value.editorId)
            com.jetbrains.rd.ide.model.CompletionItem.write(ctx, buffer, value.item)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes must match exactly, so an instance of a subclass never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as RdCompleteItemRequest
        
        if (char != other.char) return false
        if (editorId != other.editorId) return false
        if (item != other.item) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field folds in as r*31 + hash, giving ((char*31 + editorId)*31 + item)*31 + id over
        // their hash codes, and Int overflow wraps silently.
        var __r = 0
        __r = __r*31 + char.hashCode()
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + item.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCompleteItemRequest (")
        printer.indent {
            print("char = "); char.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("item = "); item.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Prints into a single-line printer and returns its text, so the output matches print but has
     * no line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
}

/*
 * Holds one editor's caret set: the id of the primary caret plus the list of every caret, and
 * sends it across the protocol through the companion marshaller. read and write handle the fields
 * in the same order, primaryCaretId and then the caret list, so a value written on one side reads
 * back field for field on the other. equals and hashCode both use the two fields, and print shows
 * them in an indented block.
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

data class RdCaretState (
    val primaryCaretId: RdCaretId,
    val carets: List<RdCaret>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdCaretState> {
        override val _type: KClass<RdCaretState> = RdCaretState::class
        
        /**
         * Must consume fields in exactly the order write emits them, because swapping the two
         * steps would misparse every byte that follows.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretState  {
            val primaryCaretId = RdCaretId.read(ctx, buffer)
            // Each list element is decoded with the RdCaret marshaller, against the same buffer
            // and context as the outer read.
            val carets = buffer.readList { RdCaret.read(ctx, buffer) }
            return RdCaretState(primaryCaretId, carets)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretState)  {
            RdCaretId.write(ctx, buffer, value.primaryCaretId)
            buffer.writeList(value.carets) { v -> RdCaret.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdCaretState
        
        if (primaryCaretId != other.primaryCaretId) return false
        // List equality is ordered and element by element, so the same carets in a different order
        // make two states unequal.
        if (carets != other.carets) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Mixes the fields in declaration order: with hashes 5 and 7 the result is (0*31+5)*31+7 =
        // 162.
        __r = __r*31 + primaryCaretId.hashCode()
        __r = __r*31 + carets.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretState (")
        printer.indent { 
            print("primaryCaretId = "); primaryCaretId.print(printer); println()
            print("carets = "); carets.print(printer); println()
        }
        printer.print(")")
    }
}

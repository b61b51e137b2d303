/*
 * Captures a whole caret state for one editor at one moment, rather than a before-and-after pair,
 * with the editor id passed to the base class. Serialization writes the editor id and then the
 * nested RdCaretState. read consumes them in that same order and then calls the constructor, whose
 * arguments run the other way. equals, hashCode and print all cover both fields, and toString
 * reuses print on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCaretStateSnapshot (
    val state: RdCaretState,
    editorId: TextControlId
) : RdSelectionChangeBase(editorId) {
    //companion
    
    companion object : IMarshaller<RdCaretStateSnapshot> {
        override val _type: KClass<RdCaretStateSnapshot> = RdCaretStateSnapshot::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretStateSnapshot  {
            // Reads the id before the state to mirror write; changing the order on only one side
            // breaks decoding.
            val editorId = TextControlId.read(ctx, buffer)
            val state = RdCaretState.read(ctx, buffer)
            return RdCaretStateSnapshot(state, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretStateSnapshot)  {
            TextControlId.write(ctx, buffer, value.editorId)
            RdCaretState.write(ctx, buffer, value.state)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdCaretStateSnapshot
        
        if (state != other.state) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + state.hashCode()
        // Combines state first and editorId second, in the same field order that equals checks.
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretStateSnapshot (")
        printer.indent { 
            print("state = "); state.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer keeps the nested caret list on one line in the returned string.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

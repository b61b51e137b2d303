/*
 * Records a caret change in one editor as the state before and the state after, with the editor id
 * passed to the base class. The marshaller puts editorId first on the wire, then oldState, then
 * newState. That order differs from the constructor's parameter order, so read collects all three
 * values first and then passes them in constructor order. Equality and hashing cover all three
 * fields, and toString routes through print using a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCaretStateChange (
    val oldState: RdCaretState,
    val newState: RdCaretState,
    editorId: TextControlId
) : RdSelectionChangeBase(editorId) {
    //companion
    
    companion object : IMarshaller<RdCaretStateChange> {
        override val _type: KClass<RdCaretStateChange> = RdCaretStateChange::class
        
        /**
         * editorId comes off the buffer first even though it is the constructor's last argument,
         * so this order has to match write rather than the parameter list.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretStateChange  {
            val editorId = TextControlId.read(ctx, buffer)
            val oldState = RdCaretState.read(ctx, buffer)
            val newState = RdCaretState.read(ctx, buffer)
            return RdCaretStateChange(oldState, newState, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretStateChange)  {
            TextControlId.write(ctx, buffer, value.editorId)
            // Two full RdCaretState encodings follow the id back to back, old before new; read
            // relies on this order to tell them apart.
            RdCaretState.write(ctx, buffer, value.oldState)
            RdCaretState.write(ctx, buffer, value.newState)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an object of another class is never equal to this one,
        // even when its fields match.
        if (other == null || this::class != other::class) return false
        
        other as RdCaretStateChange
        
        if (oldState != other.oldState) return false
        if (newState != other.newState) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With old, new and id hashes a, b and c, the result is (a*31+b)*31+c, so swapping
        // oldState and newState usually changes the hash.
        __r = __r*31 + oldState.hashCode()
        __r = __r*31 + newState.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretStateChange (")
        printer.indent { 
            print("oldState = "); oldState.print(printer); println()
            print("newState = "); newState.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reuses print so the string shows the same fields as the pretty form, collapsed onto one
     * line.
     */
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

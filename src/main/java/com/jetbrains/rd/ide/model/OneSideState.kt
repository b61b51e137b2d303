/*
 * Holds one caret offset as an immutable value and serializes it as a single Int with no other
 * framing. The explicit equals and hashCode depend only on caretOffset, and print renders that
 * value in a small indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class OneSideState (
    val caretOffset: kotlin.Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OneSideState> {
        override val _type: KClass<OneSideState> = OneSideState::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OneSideState  {
            // Any Int is accepted, including negatives, since no range check is made here.
            val caretOffset = buffer.readInt()
            return OneSideState(caretOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OneSideState)  {
            buffer.writeInt(value.caretOffset)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as OneSideState
        
        if (caretOffset != other.caretOffset) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        var __r = 0
        // With one field this reduces to 0*31 + caretOffset.hashCode(), which for an Int is the
        // value itself, so offset 42 hashes to 42.
        __r = __r*31 + caretOffset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // For caretOffset 42 this prints the header line, an indented "caretOffset = 42" line,
        // then a closing parenthesis.
        printer.println("OneSideState (")
        printer.indent {
            print("caretOffset = "); caretOffset.print(printer); println()
        }
        printer.print(")")
    }
}

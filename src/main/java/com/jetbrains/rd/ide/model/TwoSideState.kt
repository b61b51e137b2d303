/*
 * Holds a side index and a caret offset for the two-side diff viewer. The companion marshaller
 * writes both as ints, `side` first, and reads them back in the same order. Equality and hashing
 * cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TwoSideState (
    val side: Int,
    val caretOffset: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TwoSideState> {
        override val _type: KClass<TwoSideState> = TwoSideState::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TwoSideState  {
            // The read order must mirror `write` (`side`, then `caretOffset`). Swapping one method
            // alone would silently exchange the two values, since both are plain ints.
            val side = buffer.readInt()
            val caretOffset = buffer.readInt()
            return TwoSideState(side, caretOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TwoSideState)  {
            buffer.writeInt(value.side)
            buffer.writeInt(value.caretOffset)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes instead of using `is` means only another `TwoSideState` can be
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as TwoSideState
        
        if (side != other.side) return false
        if (caretOffset != other.caretOffset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: side 1 and caretOffset 5 give (0*31+1)*31+5 = 36.
        __r = __r*31 + side.hashCode()
        __r = __r*31 + caretOffset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TwoSideState (")
        printer.indent {
            print("side = "); side.print(printer); println()
            print("caretOffset = "); caretOffset.print(printer); println()
        }
        printer.print(")")
    }
}

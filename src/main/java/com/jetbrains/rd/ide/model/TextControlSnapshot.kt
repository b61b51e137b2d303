/*
 * Wraps a single SelectionRange in a printable, marshallable value. Marshalling delegates entirely
 * to SelectionRange's own read and write, so the snapshot adds no bytes of its own. Equality and
 * hashing reduce to the selection alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class TextControlSnapshot (
   val selection: SelectionRange
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TextControlSnapshot> {
        override val _type: KClass<TextControlSnapshot> = TextControlSnapshot::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextControlSnapshot  {
            // No framing or type tag comes before the selection, so the caller must already know
            // that a TextControlSnapshot comes next in the buffer.
            val selection = SelectionRange.read(ctx, buffer)
            return TextControlSnapshot(selection)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextControlSnapshot)  {
            SelectionRange.write(ctx, buffer, value.selection)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as TextControlSnapshot
        
        if (selection != other.selection) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is 0*31 plus the selection's hash, so it always equals
        // selection.hashCode().
        __r = __r*31 + selection.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextControlSnapshot (")
        printer.indent {
            print("selection = "); selection.print(printer); println()
        }
        printer.print(")")
    }
}

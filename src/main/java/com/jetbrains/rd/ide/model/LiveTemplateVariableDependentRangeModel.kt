/*
 * Describes an offset range inside a text control that is identified by a TextControlId, and moves
 * it through an rd binary buffer with the companion marshaller. Write emits id, start offset and
 * end offset, and read must consume them in that same order. Offsets are written as raw Ints with
 * no ordering or range check, so any pair, even one where start exceeds end, makes the round trip
 * unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateVariableDependentRangeModel (
    val id: TextControlId,
    val startOffset: Int,
    val endOffset: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateVariableDependentRangeModel> {
        override val _type: KClass<LiveTemplateVariableDependentRangeModel> = LiveTemplateVariableDependentRangeModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateVariableDependentRangeModel  {
            // The id is decoded first because write emits it first, and both offsets come after it
            // in the buffer.
            val id = TextControlId.read(ctx, buffer)
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            return LiveTemplateVariableDependentRangeModel(id, startOffset, endOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateVariableDependentRangeModel)  {
            TextControlId.write(ctx, buffer, value.id)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Runtime classes must match exactly, so an object of another class is never equal even
        // when its id and offsets match.
        if (other == null || other::class != this::class) return false
        
        other as LiveTemplateVariableDependentRangeModel
        
        if (id != other.id) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Hashing folds the fields in declaration order. For an id hash h with startOffset 3 and
        // endOffset 7, the steps give h, then 31h + 3, then 961h + 100.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateVariableDependentRangeModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
        }
        // No newline follows the closing parenthesis, which lets the enclosing printer continue on
        // the same line.
        printer.print(")")
    }
}

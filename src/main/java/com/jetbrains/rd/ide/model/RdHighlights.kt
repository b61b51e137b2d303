/*
 * Pairs a text control id with a list of RdLightUsage occurrences, and its companion marshaller
 * serializes them for the rd protocol. On the wire come the id, then an int count, then that many
 * occurrences. Each occurrence is handed to the nested type's own read or write. Equality and
 * hashing use both fields, and the list compares element by element in order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdHighlights (
    val textControlId: com.jetbrains.rd.ide.model.TextControlId,
    val occurrences: List<com.jetbrains.rd.ide.model.RdLightUsage>
) : IPrintable {
    companion object : IMarshaller<RdHighlights> {
        override val _type: KClass<RdHighlights> = RdHighlights::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdHighlights  {
            val textControlId = TextControlId.read(ctx, buffer)
            // Turns down a negative count before anything is allocated; a count of zero gives an
            // empty list and reads no more from the buffer.
            val len = buffer.readInt()
            if (len < 0) throw NullPointerException("Length of array is negative: $len")
            // Sizes the list to the declared count at the start, so adding the elements does not
            // make it grow.
            val occurrences = ArrayList<RdLightUsage>(len)
            for (i in 0 until len)    {
                occurrences.add(RdLightUsage.read(ctx, buffer))
            }
            return RdHighlights(textControlId, occurrences)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdHighlights)  {
            TextControlId.write(ctx, buffer, value.textControlId)
            // Writes the size before the elements so that it lines up with the len that read takes
            // first.
            buffer.writeInt(value.occurrences.size)
            value.occurrences.forEach{ RdLightUsage.write(ctx, buffer, it) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdHighlights
        
        if (textControlId != other.textControlId) return false
        if (occurrences != other.occurrences) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // With two fields the result is 31 times the id's hash plus the list's hash.
        var __r = 0
        __r = __r*31 + textControlId.hashCode()
        __r = __r*31 + occurrences.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdHighlights (")
        printer.indent {
            print("textControlId = "); textControlId.print(printer); println()
            print("occurrences = "); occurrences.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Holds an ordered list of inlay presentation models as a single inlay presentation model and
 * converts it to and from a buffer. The companion writes an element count followed by each
 * element, and reads them back in the same order. Elements are serialized polymorphically, so each
 * one comes back as its own concrete subtype. Equality, hashing and printing all depend only on
 * the list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SequencePresentationModel (
    val presentations: List<InlayPresentationModel>
) : InlayPresentationModel()
{
    //companion
    
    companion object : IMarshaller<SequencePresentationModel> {
        override val _type: KClass<SequencePresentationModel> = SequencePresentationModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SequencePresentationModel  {
            // Reads the count first. A negative count throws NullPointerException, and zero gives
            // an empty list. Each element is then read polymorphically and appended, so the list
            // keeps its order and each element's subtype.
            val presentations = buffer.let {var size0 = it.readInt(); if (size0 < 0) throw NullPointerException("Length of array is negative: $size0"); val res0 = ArrayList<InlayPresentationModel>(size0); for(index in 1..size0) res0.add(ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel); res0}
            return SequencePresentationModel(presentations)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SequencePresentationModel)  {
            // The count must be written before the elements, because read needs it to size the
            // loop. Changing this order on one side only breaks the other.
            buffer.writeInt(value.presentations.size); value.presentations.forEach{ctx.serializers.writePolymorphic(ctx, buffer, it)}
        }
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        // Classes must match exactly, so an instance of a subclass never equals this one, even if
        // the lists are equal.
        if (other?.let { it::class } != this::class) return false
        
        other as SequencePresentationModel
        
        if (presentations != other.presentations) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        var __r = 0
        // Because the result starts at 0, it equals presentations.hashCode(). Equal lists
        // therefore give equal hashes, which keeps hashing consistent with equals.
        __r = __r*31 + presentations.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SequencePresentationModel (")
        printer.indent {
            print("presentations = "); presentations.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Uses the same print output as print, but in single-line mode.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

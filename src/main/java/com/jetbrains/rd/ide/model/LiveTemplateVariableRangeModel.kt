/*
 * Carries a pair of integer offsets across the rd protocol and marshals them as two consecutive
 * ints, start first and then end. The companion's read and write handle the fields in the same
 * order, so a new field must be added at the same position in both, or the peer will misread the
 * stream. Equality, hashing and pretty printing all cover both offsets.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateVariableRangeModel (
    val startOffset : Int,
    val endOffset : Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateVariableRangeModel> {
        override val _type: KClass<LiveTemplateVariableRangeModel> = LiveTemplateVariableRangeModel::class
        
        /**
         * Reads the offsets in exactly the order write emits them, and builds the range without
         * checking how start relates to end.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateVariableRangeModel  {
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            return LiveTemplateVariableRangeModel(startOffset, endOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateVariableRangeModel)  {
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as LiveTemplateVariableRangeModel
        
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Int.hashCode is the value itself, so offsets 3 and 7 give (0*31 + 3)*31 + 7 = 100.
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateVariableRangeModel (")
        printer.indent {
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
        }
        printer.print(")")
    }
}

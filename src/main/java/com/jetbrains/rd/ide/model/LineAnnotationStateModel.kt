/*
 * Holds one line annotation as an immutable value for the rd protocol: a provider id, a start and
 * end offset, and a nested persistence model. The companion marshaller writes the three ints and
 * then hands the buffer to LineAnnotationPersistenceModel, and read takes the fields back in that
 * same order. Equality, hashing and pretty printing all cover all four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LineAnnotationStateModel (
    val providerId: Int,
    val startOffset: Int,
    val endOffset: Int,
    val annotationPersistence: LineAnnotationPersistenceModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LineAnnotationStateModel> {
        override val _type: KClass<LineAnnotationStateModel> = LineAnnotationStateModel::class
        
        /**
         * Reads fields in the order write emits them. All three leading fields are plain ints, so
         * a reordering on either side would swap values rather than fail.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineAnnotationStateModel  {
            val providerId = buffer.readInt()
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // The nested persistence model reads what follows the three ints, which is why it
            // comes last here just as it does in write.
            val annotationPersistence = LineAnnotationPersistenceModel.read(ctx, buffer)
            return LineAnnotationStateModel(providerId, startOffset, endOffset, annotationPersistence)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineAnnotationStateModel)  {
            buffer.writeInt(value.providerId)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            LineAnnotationPersistenceModel.write(ctx, buffer, value.annotationPersistence)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, not just an instance check, before the
        // field-by-field comparison.
        if (other == null || other::class != this::class) return false
        
        other as LineAnnotationStateModel
        
        if (providerId != other.providerId) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (annotationPersistence != other.annotationPersistence) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds each field as r*31+h. For example, providerId 1, startOffset 2 and endOffset 3
        // give 0*31+1=1, then 33, then 1026, and 1026*31 plus the persistence model's hash is the
        // result.
        var __r = 0
        __r = __r*31 + providerId.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + annotationPersistence.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LineAnnotationStateModel (")
        printer.indent {
            print("providerId = "); providerId.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("annotationPersistence = "); annotationPersistence.print(printer); println()
        }
        printer.print(")")
    }
}

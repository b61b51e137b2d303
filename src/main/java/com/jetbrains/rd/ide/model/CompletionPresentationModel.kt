/*
 * Holds an ordered list of CompletionPresentationPart values and moves it to and from an rd buffer
 * through the companion marshaller, which hands each element to the part's own read and write.
 * Equality, hashing and pretty printing all depend on the parts list alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CompletionPresentationModel (
    val parts: List<CompletionPresentationPart>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionPresentationModel> {
        override val _type: KClass<CompletionPresentationModel> = CompletionPresentationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationModel  {
            // Parts are decoded in the same order they were written, so the list order is kept
            // from writer to reader.
            val parts = buffer.readList { CompletionPresentationPart.read(ctx, buffer) }
            return CompletionPresentationModel(parts)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationModel)  {
            buffer.writeList(value.parts) { v -> CompletionPresentationPart.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an exact class match is accepted, and the check then reduces to list equality,
        // which compares the parts one by one in order.
        if (other == null || other::class != this::class) return false
        
        other as CompletionPresentationModel
        
        if (parts != other.parts) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the hash starts at 0 and has one field, the result is just parts.hashCode():
        // 0*31 + h = h.
        __r = __r*31 + parts.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationModel (")
        printer.indent {
            print("parts = "); parts.print(printer); println()
        }
        printer.print(")")
    }
}

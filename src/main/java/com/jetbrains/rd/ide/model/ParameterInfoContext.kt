/*
 * Holds a list of signature items, a nullable matchedSignature and a Range, and marshals them over
 * the rd protocol. Items go through the context's polymorphic serializers, so each element is read
 * back as its concrete SignatureItemModel subtype rather than the base type. The nullable int is
 * encoded as a flag followed by the value, and Range is handled by its own marshaller. Explicit
 * equals and hashCode compare the same three fields field by field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ParameterInfoContext (
    val items: List<SignatureItemModel>,
    val matchedSignature: Int?,
    val range: Range
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ParameterInfoContext> {
        override val _type: KClass<ParameterInfoContext> = ParameterInfoContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ParameterInfoContext  {
            // readList reads a count and then calls the lambda that many times, and each element
            // is decoded polymorphically, with SignatureItemModel.Companion supplied for the base
            // type.
            val items = buffer.readList { ctx.serializers.readPolymorphic<SignatureItemModel>(ctx, buffer, SignatureItemModel.Companion) }
            // A true flag means an int follows; a false flag yields null with nothing more to
            // read.
            val matchedSignature = if (buffer.readBoolean()) buffer.readInt() else null
            val range = Range.read(ctx, buffer)
            return ParameterInfoContext(items, matchedSignature, range)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ParameterInfoContext)  {
            // Writes in the same order read expects: the item list, then the flagged int, then the
            // range.
            buffer.writeList(value.items) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeNullable(value.matchedSignature) { buffer.writeInt(it) }
            Range.write(ctx, buffer, value.range)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check means only another ParameterInfoContext can compare equal.
        if (other == null || other::class != this::class) return false
        
        other as ParameterInfoContext
        
        // List equality is element by element and depends on order, so the same signatures in a
        // different order are not equal.
        if (items != other.items) return false
        if (matchedSignature != other.matchedSignature) return false
        if (range != other.range) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + items.hashCode()
        // A null matchedSignature adds 0; for items hash h1 and range hash h3, the result is
        // (h1*31 + 0)*31 + h3.
        __r = __r*31 + if (matchedSignature != null) matchedSignature.hashCode() else 0
        __r = __r*31 + range.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ParameterInfoContext (")
        printer.indent {
            print("items = "); items.print(printer); println()
            print("matchedSignature = "); matchedSignature.print(printer); println()
            print("range = "); range.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Pairs a numeric id with an inlay presentation and carries that pair over the wire via its
 * companion marshaller. The id goes first as a raw long, then the presentation, and read must
 * consume them in that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ChangeEventModel (
    val id: Long,
    val presentation: InlayPresentationModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ChangeEventModel> {
        override val _type: KClass<ChangeEventModel> = ChangeEventModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ChangeEventModel {
            val id = buffer.readLong()
            // The presentation is declared by its base type, so it is read polymorphically to
            // restore whichever InlayPresentationModel subtype write sent; the cast narrows the
            // result.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            return ChangeEventModel(id, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ChangeEventModel)  {
            buffer.writeLong(value.id)
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so equality is value-based on id and presentation only among
        // ChangeEventModel instances.
        if (other == null || other::class != this::class) return false
        
        other as ChangeEventModel
        
        if (id != other.id) return false
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: id 2 and a presentation hash of 5 give (0*31+2)*31+5 = 67.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ChangeEventModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
}

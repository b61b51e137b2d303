/*
 * Wraps a single inlay presentation and marshals it polymorphically through the serializer
 * registry in the context, so the concrete presentation type is kept across the wire. Equality,
 * hashing and printing all defer to the wrapped presentation. The print method nests the
 * presentation's own output inside an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class StaticDelegatePresentationModel (
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(
    presentation
)
{
    companion object : IMarshaller<StaticDelegatePresentationModel> {
        override val _type: KClass<StaticDelegatePresentationModel> = StaticDelegatePresentationModel::class
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StaticDelegatePresentationModel  {
            // InlayPresentationModel is passed as the abstract declaration for the expected base
            // type, and the registry picks the concrete reader.
            val presentation = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
            return StaticDelegatePresentationModel(presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StaticDelegatePresentationModel)  {
            // On write the runtime type of value.presentation selects the serializer, so that type
            // needs to be registered in ctx.serializers.
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as StaticDelegatePresentationModel
        
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the fold reduces to the presentation's own hash, since 0*31 + h = h.
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("StaticDelegatePresentationModel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

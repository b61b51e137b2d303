/*
 * Wraps an inlay presentation together with an integer id, passing the presentation to
 * BaseStaticDelegatePresentationModel and adding the id on top. Its companion marshaller writes
 * the nested presentation polymorphically and then the id, and reads them back in that same order;
 * equality, hashing and printing use both values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ChangeOnMouseEventPresentationModel (
    val id: Int,
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation)
{
    //companion
    
    companion object : IMarshaller<ChangeOnMouseEventPresentationModel> {
        override val _type: KClass<ChangeOnMouseEventPresentationModel> = ChangeOnMouseEventPresentationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ChangeOnMouseEventPresentationModel {
            // Presentation is read before id, the reverse of the constructor's parameter order but
            // matching write; keeping read and write in step is what matters.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val id = buffer.readInt()
            return ChangeOnMouseEventPresentationModel(id, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ChangeOnMouseEventPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeInt(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so a subclass instance with equal id and presentation still
        // counts as unequal.
        if (other == null || other::class != this::class) return false
        
        other as ChangeOnMouseEventPresentationModel
        
        if (id != other.id) return false
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Id folds in first: id 1 with a presentation hash of 10 gives (0*31+1)*31+10 = 41.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ChangeOnMouseEventPresentationModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

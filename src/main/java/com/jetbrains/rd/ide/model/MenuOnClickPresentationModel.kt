/*
 * Wraps one InlayPresentationModel so it can travel over the rd protocol. The companion marshaller
 * writes and reads that single nested presentation polymorphically. Equality, hashing and pretty
 * printing all rest on that one field alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class MenuOnClickPresentationModel (
    presentation : InlayPresentationModel
) :  BaseStaticDelegatePresentationModel(presentation) {
    //companion
    
    companion object : IMarshaller<MenuOnClickPresentationModel> {
        override val _type: KClass<MenuOnClickPresentationModel> = MenuOnClickPresentationModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MenuOnClickPresentationModel  {
            // The nested value goes through the polymorphic serializers instead of a fixed reader,
            // so any concrete presentation subtype that was written is rebuilt as that subtype;
            // the cast narrows the result to the declared field type.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            return MenuOnClickPresentationModel(presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MenuOnClickPresentationModel) {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass never equals this one, even when
        // it holds the same presentation.
        if (other == null || other::class != this::class) return false
        
        other as MenuOnClickPresentationModel
        
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With a single field the result is 0*31 plus the presentation's hash, which is the same
        // as presentation.hashCode().
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MenuOnClickPresentationModel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through print on a single-line printer, so it shows the same fields as the
     * multi-line form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

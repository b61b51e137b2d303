/*
 * Wraps one icon as an inlay presentation and moves it across the rd protocol through the
 * companion marshaller. The marshaller hands the icon to the polymorphic serializers, so the
 * icon's concrete subtype survives the round trip. Equality, hashing and printing all derive from
 * that single icon field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class IconPresentationModel (
    val icon: IconModel
) : InlayPresentationModel()
 {
    companion object : IMarshaller<IconPresentationModel> {
        override val _type: KClass<IconPresentationModel> = IconPresentationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconPresentationModel  {
            // Reads exactly what write emits, a single polymorphic icon, with IconModel passed as
            // the base type for the polymorphic lookup.
            val icon = ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel)
            return IconPresentationModel(icon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.icon)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class comparison means an instance of any subclass never equals an instance of
        // this class, even with the same icon.
        if (other == null || other::class != this::class) return false
        
        other as IconPresentationModel
        
        if (icon != other.icon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, the result equals icon.hashCode(), because 0*31 + h is h.
        __r = __r*31 + icon.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IconPresentationModel (")
        printer.indent {
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String  {
        // The singleLine printer makes toString give a one-line form of the same output that print
        // builds.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * Wraps one InlayPresentationModel as a BaseStaticDelegatePresentationModel and makes it
 * serializable. The wrapped presentation is kept by the base class and written polymorphically, so
 * its concrete subtype is rebuilt on read. Equality, hashing and printing all depend on that
 * single nested model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DynamicInsetPresentationModel(
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation) {
    companion object : IMarshaller<DynamicInsetPresentationModel> {
        override val _type: KClass<DynamicInsetPresentationModel> = DynamicInsetPresentationModel::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DynamicInsetPresentationModel)  {
            // Polymorphic writing records the runtime type alongside the data, which lets the read
            // side recreate the right InlayPresentationModel subtype.
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DynamicInsetPresentationModel  {
            // InlayPresentationModel is passed as the abstract declaration to fall back on when
            // the incoming type id is not registered, in the same way DynamicPresentationModel
            // handles unknown subtypes.
            val presentation  = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
            return DynamicInsetPresentationModel(presentation)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as DynamicInsetPresentationModel
        
        if (presentation != other.presentation) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DynamicInsetPresentationModel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * Pairs an icon with a small-size flag as an inlay presentation value that can be sent over the
 * protocol, compared and printed. The companion marshaller writes the icon through the context's
 * polymorphic serializers and then one boolean, and read takes them back in that same order.
 * Equality and hashing use both fields, and toString reuses print with a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ScaledIconPresentationModel (
    val icon: IconModel,
    val isSmall: Boolean
) : InlayPresentationModel()
{
    
    companion object : IMarshaller<ScaledIconPresentationModel> {
        override val _type: KClass<ScaledIconPresentationModel> = ScaledIconPresentationModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ScaledIconPresentationModel  {
            // Must mirror write: icon first, then the flag. Swapping the order on one side only
            // would misread the stream. The cast narrows the untyped polymorphic result to
            // IconModel.
            val icon = ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
            val isSmall = buffer.readBool()
            return ScaledIconPresentationModel(icon, isSmall)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ScaledIconPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.icon)
            buffer.writeBool(value.isSmall)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using is means an instance of a subclass never
        // equals this type, even with equal fields.
        if (other == null || other::class != this::class) return false
        
        other as ScaledIconPresentationModel
        
        if (icon != other.icon) return false
        if (isSmall != other.isSmall) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is icon.hashCode()*31 + isSmall.hashCode(), so objects that
        // are equal under equals always hash alike.
        __r = __r*31 + icon.hashCode()
        __r = __r*31 + isSmall.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ScaledIconPresentationModel (")
        printer.indent {
            print("icon = "); icon.print(printer); println()
            print("isSmall = "); isSmall.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // A single-line printer folds the println and indent calls in print into one compact line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

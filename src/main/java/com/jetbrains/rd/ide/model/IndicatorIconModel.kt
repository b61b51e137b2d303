/*
 * An IconModel subtype that holds an optional nested base icon, two integer sizes and a color. It
 * supports value equality, hashing, pretty-printing and binary marshalling over those four fields.
 * The companion marshaller writes a presence flag plus the base, then width, then height, then the
 * color, and read consumes them in exactly that order. Both methods must therefore change
 * together. The concrete types of base and color are resolved through ctx.serializers rather than
 * fixed here.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class IndicatorIconModel (
    val base: IconModel?,
    val emptyIconWidth: kotlin.Int,
    val emptyIconHeight: kotlin.Int,
    val color: AbstractColor
) : IconModel()
 {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != this.javaClass) return false
        
        other as IndicatorIconModel
        
        // The != check handles null on either side and otherwise delegates to the nested model's
        // own equals.
        if (base != other.base) return false
        if (emptyIconWidth != other.emptyIconWidth) return false
        if (emptyIconHeight != other.emptyIconHeight) return false
        if (color != other.color) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null base contributes 0. With base null, width 16, height 16 and a color hash c, the
        // result is ((0*31+0)*31+16)*31+16 = 512, then 512*31+c = 15872+c.
        __r = __r*31 + if (base != null) base.hashCode() else 0
        __r = __r*31 + emptyIconWidth.hashCode()
        __r = __r*31 + emptyIconHeight.hashCode()
        __r = __r*31 + color.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("IndicatorIconModel (")
        printer.indent {
            print("base = "); base.print(printer); println()
            print("emptyIconWidth = "); emptyIconWidth.print(printer); println()
            print("emptyIconHeight = "); emptyIconHeight.print(printer); println()
            print("color = "); color.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        // toString routes through print in single-line mode, so its text follows the field layout
        // that print uses.
        val __printer = PrettyPrinter().singleLine()
        this.print(__printer)
        return __printer.toString()
    }
    
    
    companion object : IMarshaller<IndicatorIconModel> {
        override val _type: KClass<IndicatorIconModel> = IndicatorIconModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IndicatorIconModel  {
            // A leading boolean tells whether base is present. When it is false, no icon bytes
            // follow, which matches the writeNullable call in write.
            val base = if (buffer.readBoolean()) ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) else null
            val emptyIconWidth = buffer.readInt()
            val emptyIconHeight = buffer.readInt()
            // Color has no presence flag, so write always emits it and a null color cannot be
            // represented.
            val color = ctx.serializers.readPolymorphic<AbstractColor>(ctx, buffer, AbstractColor)
            return IndicatorIconModel(base, emptyIconWidth, emptyIconHeight, color)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IndicatorIconModel)  {
            // Base is written polymorphically, so the reader learns its concrete subtype from the
            // stream rather than from the declared IconModel type.
            buffer.writeNullable(value.base) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.emptyIconWidth)
            buffer.writeInt(value.emptyIconHeight)
            ctx.serializers.writePolymorphic<AbstractColor>(ctx, buffer, value.color)
        }
        
        
    }
}

/*
 * Pairs a color with a base icon as an IconModel subclass, and serializes the pair as two
 * polymorphic values written first the color, then the base. base is itself an IconModel, so it
 * may be another ColorizedIconModel and the nesting can repeat to any depth. Equality, hashing and
 * printing use both fields, and toString reuses print in single-line form.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ColorizedIconModel (
    val color: AbstractColor,
    val base: IconModel
 ) : IconModel() {
    //companion
    
    companion object : IMarshaller<ColorizedIconModel> {
        override val _type: KClass<ColorizedIconModel> = ColorizedIconModel::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorizedIconModel  {
            // The color must be read before the base because write emits them in that order, and
            // swapping either side would misread the buffer.
            val color = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor.Companion)
            // Reading base polymorphically lets it be any registered IconModel subclass, including
            // this class again.
            val base = ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion)
            return ColorizedIconModel(color, base)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorizedIconModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.color)
            ctx.serializers.writePolymorphic(ctx, buffer, value.base)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps a subclass instance from ever comparing equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as ColorizedIconModel
        
        if (color != other.color) return false
        if (base != other.base) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: with color hash c and base hash b, the result is 31c + b.
        __r = __r*31 + color.hashCode()
        __r = __r*31 + base.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorizedIconModel (")
        printer.indent {
            print("color = "); color.print(printer); println()
            print("base = "); base.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes the indented block from print collapse onto one line for toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

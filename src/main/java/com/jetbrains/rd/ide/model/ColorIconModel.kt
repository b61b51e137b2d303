/*
 * Describes an icon by a single color and carries the marshaller that moves it over the wire. Read
 * and write each handle one polymorphic AbstractColor, so the encoded form is just that color with
 * its type tag, and write must stay the mirror of read. Equality, hashing and printing all depend
 * on that one field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/* ---------------- declaration of ColorIconModel ---------------- */

class ColorIconModel (
        val color: AbstractColor
) : IconModel() {
    //companion
    
    companion object : IMarshaller<ColorIconModel> {
        override val _type: KClass<ColorIconModel> = ColorIconModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorIconModel  {
            // The color is not nullable, so no presence flag comes before it. The companion is
            // cast to the abstract declaration of the expected base type.
            val color = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor as IAbstractDeclaration<AbstractColor>)
            return ColorIconModel(color)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorIconModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.color)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class is compared, so an instance of any subclass never equals a
        // ColorIconModel.
        if (other == null || other::class != this::class) return false
        
        other as ColorIconModel
        
        if (color != other.color) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the accumulator starts at zero, the result equals color.hashCode() itself.
        __r = __r*31 + color.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorIconModel (")
        printer.indent {
            print("color = "); color.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

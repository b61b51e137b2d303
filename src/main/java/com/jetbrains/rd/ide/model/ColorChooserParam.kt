/*
 * Holds the fixed settings used to open a color chooser: an optional caption, an optional initial
 * color, and two opacity flags. The companion marshaller writes the four fields in declaration
 * order and reads them back in that same order, so both ends must agree on the layout. The two
 * nullable fields are written with writeNullable and read back with readNullable. The color goes
 * through polymorphic serialization, so any registered AbstractColor subtype can be encoded and
 * rebuilt. Equality and hashCode compare all four fields by value, and print writes an indented,
 * multi-line dump.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Parameters which will be passed when opening the color chooser.
 */
data class ColorChooserParam (
    val caption: String?,
    val preselectedColor: AbstractColor?,
    val enableOpacity: Boolean,
    val opacityInPercent: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorChooserParam> {
        override val _type: KClass<ColorChooserParam> = ColorChooserParam::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorChooserParam  {
            val caption = buffer.readNullable { buffer.readString() }
            // The concrete color type is resolved through ctx.serializers, so that subtype must
            // already be registered there; the result is then cast back to AbstractColor.
            val preselectedColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            val enableOpacity = buffer.readBool()
            val opacityInPercent = buffer.readBool()
            return ColorChooserParam(caption, preselectedColor, enableOpacity, opacityInPercent)
        }
        
        /**
         * The order here must mirror read exactly; swapping the two boolean writes would silently
         * swap enableOpacity and opacityInPercent on the other side.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorChooserParam)  {
            buffer.writeNullable(value.caption) { buffer.writeString(it) }
            buffer.writeNullable(value.preselectedColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.enableOpacity)
            buffer.writeBool(value.opacityInPercent)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ColorChooserParam
        
        if (caption != other.caption) return false
        if (preselectedColor != other.preselectedColor) return false
        if (enableOpacity != other.enableOpacity) return false
        if (opacityInPercent != other.opacityInPercent) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null field adds 0. For example, null caption, null color, enableOpacity false and
        // opacityInPercent true give 0, 0, then 0*31+1237=1237, then 1237*31+1231=39578.
        __r = __r*31 + if (caption != null) caption.hashCode() else 0
        __r = __r*31 + if (preselectedColor != null) preselectedColor.hashCode() else 0
        __r = __r*31 + enableOpacity.hashCode()
        __r = __r*31 + opacityInPercent.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorChooserParam (")
        printer.indent {
            print("caption = "); caption.print(printer); println()
            print("preselectedColor = "); preselectedColor.print(printer); println()
            print("enableOpacity = "); enableOpacity.print(printer); println()
            print("opacityInPercent = "); opacityInPercent.print(printer); println()
        }
        printer.print(")")
    }
}

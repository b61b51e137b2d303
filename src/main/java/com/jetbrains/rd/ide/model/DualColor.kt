/*
 * Pairs two RgbaColor values, lightColor and darkColor, as an AbstractColor that can be sent over
 * the protocol. The marshaller writes lightColor and then darkColor through RgbaColor's own
 * marshaller, and read consumes them in that same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DualColor(
    val lightColor: RgbaColor,
    val darkColor: RgbaColor
) : AbstractColor() {
    companion object : IMarshaller<DualColor> {
        override val _type: KClass<DualColor> = DualColor::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DualColor)  {
            RgbaColor.write(ctx, buffer, value.lightColor)
            RgbaColor.write(ctx, buffer, value.darkColor)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DualColor  {
            val light = RgbaColor.read(ctx, buffer)
            // Swapping these two reads, or the two writes above, would silently exchange the
            // colors, because both fields share one format and nothing marks which is which.
            val dark  = RgbaColor.read(ctx, buffer)
            return DualColor(light, dark)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as DualColor
        
        if (lightColor != other.lightColor) return false
        if (darkColor != other.darkColor) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + lightColor.hashCode()
        // Field order matters here: with a light hash of 1 and a dark hash of 2, the result is
        // (0*31+1)*31+2 = 33, while the swapped pair gives 63.
        __r = __r*31 + darkColor.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DualColor (")
        printer.indent {
            print("lightColor = "); lightColor.print(printer); println()
            print("darkColor = "); darkColor.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
}

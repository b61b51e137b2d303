package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Channels are plain Ints with no range check, so values outside 0..255 pass through unchanged.
 */
data class RgbColor (
    val r: Int,
    val g: Int,
    val b: Int
) : AbstractColor() {
    //companion
    
    companion object : IMarshaller<RgbColor> {
        override val _type: KClass<RgbColor> = RgbColor::class
        
        /**
         * The order r, g, b must mirror write, since the stream carries no field names.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RgbColor  {
            val r = buffer.readInt()
            val g = buffer.readInt()
            val b = buffer.readInt()
            return RgbColor(r, g, b)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RgbColor)  {
            buffer.writeInt(value.r)
            buffer.writeInt(value.g)
            buffer.writeInt(value.b)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RgbColor
        
        if (r != other.r) return false
        if (g != other.g) return false
        if (b != other.b) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: RgbColor(1, 2, 3) hashes to ((1*31)+2)*31+3 = 1026; large values wrap silently
        // on overflow.
        __r = __r*31 + r.hashCode()
        __r = __r*31 + g.hashCode()
        __r = __r*31 + b.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RgbColor (")
        printer.indent {
            print("r = "); r.print(printer); println()
            print("g = "); g.print(printer); println()
            print("b = "); b.print(printer); println()
        }
        printer.print(")")
    }
}

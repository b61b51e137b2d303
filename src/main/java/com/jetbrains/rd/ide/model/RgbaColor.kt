package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Channels, alpha included, are plain Ints with no range check, so out-of-range values pass
 * through.
 */
data class RgbaColor (
    val r: Int,
    val g: Int,
    val b: Int,
    val a: Int
) : AbstractColor() {
    //companion
    
    companion object : IMarshaller<RgbaColor> {
        override val _type: KClass<RgbaColor> = RgbaColor::class
        
        /**
         * The order r, g, b, a must match write exactly, as the stream holds no field names.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RgbaColor  {
            val r = buffer.readInt()
            val g = buffer.readInt()
            val b = buffer.readInt()
            val a = buffer.readInt()
            return RgbaColor(r, g, b, a)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RgbaColor)  {
            buffer.writeInt(value.r)
            buffer.writeInt(value.g)
            buffer.writeInt(value.b)
            buffer.writeInt(value.a)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RgbaColor
        
        if (r != other.r) return false
        if (g != other.g) return false
        if (b != other.b) return false
        if (a != other.a) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: RgbaColor(1, 2, 3, 4) hashes to 1026*31+4 = 31810; overflow wraps silently.
        __r = __r*31 + r.hashCode()
        __r = __r*31 + g.hashCode()
        __r = __r*31 + b.hashCode()
        __r = __r*31 + a.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RgbaColor (")
        printer.indent {
            print("r = "); r.print(printer); println()
            print("g = "); g.print(printer); println()
            print("b = "); b.print(printer); println()
            print("a = "); a.print(printer); println()
        }
        printer.print(")")
    }
}

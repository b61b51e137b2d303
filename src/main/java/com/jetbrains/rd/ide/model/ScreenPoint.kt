/*
 * Holds an integer x/y screen position that can be marshalled, compared and pretty-printed. The
 * companion writes x and then y as two ints, and read consumes them in that order. Equality and
 * hashing are written out explicitly over both coordinates. Unlike its sibling models, it does not
 * override toString, so the data class's generated toString is used rather than print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ScreenPoint (
    val x: Int,
    val y: Int
) : IPrintable {
    
    companion object : IMarshaller<ScreenPoint> {
        override val _type: KClass<ScreenPoint> = ScreenPoint::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ScreenPoint  {
            // The order must match write (x before y). Otherwise the coordinates come back swapped
            // without any error.
            val x = buffer.readInt()
            val y = buffer.readInt()
            return ScreenPoint(x, y)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ScreenPoint)  {
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check keeps equality symmetric if a subclass ever compares against this
        // type.
        if (other == null || other::class != this::class) return false
        
        other as ScreenPoint
        
        if (x != other.x) return false
        if (y != other.y) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: for x=2 and y=3, the result is (0*31+2)*31+3 = 65, because
        // Int.hashCode() returns the value itself.
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ScreenPoint (")
        printer.indent {
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
        }
        printer.print(")")
    }
}

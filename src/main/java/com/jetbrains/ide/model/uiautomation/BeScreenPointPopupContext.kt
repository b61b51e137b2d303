package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Popup context anchored at a screen point. It writes no RdId, and instances are compared by x and
 * y.
 */
data class BeScreenPointPopupContext (
    val x: Int,
    val y: Int
) : BePopupContext() {
    //companion
    
    companion object : IMarshaller<BeScreenPointPopupContext> {
        override val _type: KClass<BeScreenPointPopupContext> = BeScreenPointPopupContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeScreenPointPopupContext  {
            // x is read before y, each as a raw Int, matching write; swapping either side
            // transposes the point.
            val x = buffer.readInt()
            val y = buffer.readInt()
            return BeScreenPointPopupContext(x, y)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeScreenPointPopupContext)  {
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Objects of another runtime class are never equal, even if they carry x and y fields.
        if (other == null || other::class != this::class) return false
        
        other as BeScreenPointPopupContext
        
        if (x != other.x) return false
        if (y != other.y) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash mixes with factor 31. For example, x=2 and y=3 give (0*31+2)*31+3 = 65.
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeScreenPointPopupContext (")
        printer.indent {
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
        }
        printer.print(")")
    }
}

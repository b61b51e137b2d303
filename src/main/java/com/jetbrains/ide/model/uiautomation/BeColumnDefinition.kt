package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Plain value, not bound, sent by content. header is written first, then size, and read must keep
 * that order.
 */
data class BeColumnDefinition (
    val header: String,
    val size: BeUnitSize
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeColumnDefinition> {
        override val _type: KClass<BeColumnDefinition> = BeColumnDefinition::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeColumnDefinition  {
            val header = buffer.readString()
            val size = BeUnitSize.read(ctx, buffer)
            return BeColumnDefinition(header, size)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeColumnDefinition)  {
            buffer.writeString(value.header)
            BeUnitSize.write(ctx, buffer, value.size)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares the exact class, so an instance only ever equals another instance of this very
        // class.
        if (other == null || other::class != this::class) return false
        
        other as BeColumnDefinition
        
        if (header != other.header) return false
        if (size != other.size) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Uses the same fields as equals, so equal values hash equally. For example, header hash 5
        // and size hash 7 give (0*31+5)*31+7 = 162.
        __r = __r*31 + header.hashCode()
        __r = __r*31 + size.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeColumnDefinition (")
        printer.indent {
            print("header = "); header.print(printer); println()
            print("size = "); size.print(printer); println()
        }
        printer.print(")")
    }
}

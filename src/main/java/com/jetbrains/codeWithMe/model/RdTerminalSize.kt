/*
 * Carries a terminal's width and height as an immutable value. Its companion marshaller writes the
 * two ints and reads them back in the same order, and the overrides give field-wise equality,
 * hashing and a printed form.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTerminalSize(val width: Int, val height: Int):  IPrintable{
    //companion 
    
    companion object : IMarshaller<RdTerminalSize> { 
        override val _type: KClass<RdTerminalSize> = RdTerminalSize::class
        /**
         * Reads width before height, mirroring write below. Both fields are plain ints, so
         * changing the order on only one side would silently swap the dimensions rather than fail.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTerminalSize  {
            val width = buffer.readInt()
            val height = buffer.readInt()
            return RdTerminalSize(width, height)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTerminalSize)  {
            buffer.writeInt(value.width)
            buffer.writeInt(value.height)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so only another RdTerminalSize with both fields equal
        // can match.
        if (other == null || other::class != this::class) return false
        
        other as RdTerminalSize
        
        if (width != other.width) return false
        if (height != other.height) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // An Int hashes to itself, so width 80 and height 24 give (0*31+80)*31+24 = 2504. Equal
        // sizes therefore always share a hash, as equals requires.
        __r = __r*31 + width.hashCode()
        __r = __r*31 + height.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTerminalSize (")
        printer.indent {
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
        }
        printer.print(")")
    }
}

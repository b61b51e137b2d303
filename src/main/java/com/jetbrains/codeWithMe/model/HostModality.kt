package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * The wire form is modalityDepth then message, in that order, with no field names or length prefix
 * of its own.
 */
data class HostModality (
    val modalityDepth: Int,
    val message: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HostModality> {
        override val _type: KClass<HostModality> = HostModality::class
        
        /**
         * The order must match write: an int first, then a string. Swapping them misreads both
         * fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HostModality  {
            val modalityDepth = buffer.readInt()
            val message = buffer.readString()
            return HostModality(modalityDepth, message)
        }
        
        /**
         * Mirror of read; any field change must be made in both places.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HostModality)  {
            buffer.writeInt(value.modalityDepth)
            buffer.writeString(value.message)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as HostModality
        
        if (modalityDepth != other.modalityDepth) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, depth 2 with message "a" gives (0*31 + 2)*31 + 97 = 159.
        __r = __r*31 + modalityDepth.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HostModality (")
        printer.indent {
            print("modalityDepth = "); modalityDepth.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Represents an RdFileId variant made of two strings and serializes it through the companion
 * marshaller as protocol followed by path, reading them back in that order. Both strings take part
 * in equality and the hash, and toString prints the pretty form on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileIdOld (
val protocol: String, 
val path: String
) : RdFileId()
{
    //companion
    
    companion object : IMarshaller<RdFileIdOld> {
        override val _type: KClass<RdFileIdOld> = RdFileIdOld::class
        
        /**
         * The read order must mirror write; a mismatch would put the path string into protocol and
         * the reverse without raising any error.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdOld  {
            val protocol = buffer.readString()
            val path = buffer.readString()
            return RdFileIdOld(protocol, path)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdOld)  {
            buffer.writeString(value.protocol)
            buffer.writeString(value.path)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check means an instance never equals another RdFileId subtype, even one
        // with matching text.
        if (other == null || other::class != this::class) return false
        
        other as RdFileIdOld
        
        if (protocol != other.protocol) return false
        if (path != other.path) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result is 31 * protocol.hashCode() + path.hashCode(), so instances equal under
        // equals always hash the same.
        __r = __r*31 + protocol.hashCode()
        __r = __r*31 + path.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileIdOld (")
        printer.indent {
            print("protocol = "); protocol.print(printer); println()
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

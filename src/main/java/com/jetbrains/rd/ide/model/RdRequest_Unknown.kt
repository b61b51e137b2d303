/*
 * Represents a request whose concrete type this side does not recognise. It keeps the base id
 * together with the unknownId and the raw bytes that follow, so the object can be written back out
 * unchanged. Its marshaller only writes, so instances must come from the constructor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdRequest_Unknown (
    id : Int, override val unknownId: RdId, val unknownBytes: ByteArray 
) : RdRequest(id), IUnknownInstance {
    
    companion object : IMarshaller<RdRequest_Unknown> {
        override val _type: KClass<RdRequest_Unknown> get() = RdRequest_Unknown::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRequest_Unknown  {
            // Every call throws, because the bytes of an unknown type cannot be decoded here and
            // must be captured by other means.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRequest_Unknown)  {
            // The id goes first and the saved bytes follow without a length prefix, so the output
            // repeats the layout of id followed by the rest of the object.
            buffer.writeInt(value.id) 
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdRequest_Unknown
        
        // Only id decides equality, so two unknown requests with the same id but different
        // unknownId or unknownBytes compare equal, and hashCode follows the same rule.
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRequest_Unknown (")
        printer.indent { 
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * singleLine makes the printer put the indented block on one line, so toString and print
     * produce the same text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Holds a response whose type this side does not recognise. It keeps requestId, the unknownId and
 * the leftover raw bytes that RdResponse.readUnknownInstance captured, so the response can be
 * re-sent byte for byte. The marshaller's write re-emits that layout. Its read always throws,
 * because instances come only from readUnknownInstance.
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

class RdResponse_Unknown (
    requestId : Int, override val unknownId: RdId, val unknownBytes: ByteArray 
) : RdResponse(requestId), IUnknownInstance {
    
    companion object : IMarshaller<RdResponse_Unknown> {
        override val _type: KClass<RdResponse_Unknown> get() = RdResponse_Unknown::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResponse_Unknown  {
            // Reading by type is refused, since the type behind the bytes is unknown.
            // readUnknownInstance in RdResponse builds these objects instead.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResponse_Unknown)  {
            // Writes requestId and then the raw bytes with no length prefix, which rebuilds
            // exactly the span that readUnknownInstance split apart.
            buffer.writeInt(value.requestId) 
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        // The cast cannot fail because the class check above already matched. Only requestId is
        // compared, so unknownId and unknownBytes do not affect equality or hashCode.
        if (requestId != (other as RdResponse_Unknown).requestId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + requestId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdResponse_Unknown (")
        printer.indent { 
            print("requestId = "); requestId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

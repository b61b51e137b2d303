/*
 * A response that carries a text message for the request identified by requestId. Its companion
 * writes requestId before the message, and reads them back in that same order. requestId stays
 * first on the wire, as readUnknownInstance in RdResponse expects for any response. Equality and
 * hashing use both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdRetryResponse (
    val message: String, requestId : Int 
) : RdResponse(requestId){
    companion object : IMarshaller<RdRetryResponse> {
        override val _type: KClass<RdRetryResponse> get() = RdRetryResponse::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRetryResponse  {
            // requestId must be read before message to mirror write. Swapping the order would
            // misalign every later read from the buffer.
            val requestId = buffer.readInt()
            val message = buffer.readString()
            // The constructor takes message first and requestId second, the reverse of the wire
            // order.
            return RdRetryResponse(message, requestId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRetryResponse)  {
            buffer.writeInt(value.requestId)
            buffer.writeString(value.message)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdRetryResponse
        
        // Both message and requestId must match. hashCode mixes the same two fields, keeping equal
        // responses in the same hash bucket.
        if (message != other.message) return false
        if (requestId != other.requestId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a message hash of m and a requestId of 7, the result is m*31 + 7, computed in
        // wrapping Int arithmetic.
        __r = __r*31 + message.hashCode()
        __r = __r*31 + requestId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRetryResponse (")
        printer.indent { 
            print("message = "); message.print(printer); println()
            print("requestId = "); requestId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds the text through print using a single-line PrettyPrinter, so the output reads as one
     * line in the form RdRetryResponse (message = ..., requestId = ...).
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Models a failed reply that pairs an error message with the request id inherited from RdResponse.
 * The marshaller writes the request id before the message. read follows the same order and then
 * passes the values to a constructor that takes them the other way round. Equality, hashing and
 * printing all cover both fields, and toString prints on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFailureResponse (
    val message: String,
    requestId: Int
) : RdResponse(requestId) {
    //companion
    
    companion object : IMarshaller<RdFailureResponse> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdFailureResponse> = RdFailureResponse::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFailureResponse {
            // The read order is requestId and then message, the reverse of the constructor's
            // parameters, and it must match write below.
            val requestId = buffer.readInt()
            val message = buffer.readString()
            return RdFailureResponse(message, requestId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFailureResponse)  {
            buffer.writeInt(value.requestId)
            buffer.writeString(value.message)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        if (message != (other as RdFailureResponse).message) return false
        if (requestId != other.requestId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // For a message whose hash is m and a request id of 5, the result is (0*31 + m)*31 + 5,
        // which is m*31 + 5, because an Int hashes to itself.
        __r = __r*31 + message.hashCode()
        __r = __r*31 + requestId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFailureResponse (")
        printer.indent {
            print("message = "); message.print(printer); println()
            print("requestId = "); requestId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

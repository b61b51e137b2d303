/*
 * Defines a request with no payload beyond the id inherited from RdRequest, along with its
 * marshaller, value equality, hash and pretty printing. Its wire form is that single int, so
 * equality and hashing depend on id alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdRefreshRequest (
    id: Int
) : RdRequest (
    id
) {
    //companion
    
    companion object : IMarshaller<RdRefreshRequest> {
        override val _type: KClass<RdRefreshRequest> = RdRefreshRequest::class
        
        /**
         * Only the int id is consumed, which leaves the buffer positioned at whatever follows this
         * object.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRefreshRequest  {
            val id = buffer.readInt()
            return RdRefreshRequest(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRefreshRequest)  {
            buffer.writeInt(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison keeps an RdRefreshRequest from equaling another RdRequest subtype
        // that carries the same id.
        if (other == null || this::class != other::class) return false
        
        other as RdRefreshRequest
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With a single field the result is just id.hashCode(), so id 7 gives 0*31+7 = 7.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRefreshRequest (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

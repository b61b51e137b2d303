/*
 * Defines a request message whose only field is the integer id passed to RdRequest. The companion
 * marshaller writes that id as one Int and reads it back the same way, so the message takes
 * exactly four bytes. Equality, hashing, pretty printing and toString are all built on that same
 * single field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSaveAllRequest(
    id: Int
) : RdRequest(id) {
    //companion
    
    companion object : IMarshaller<RdSaveAllRequest> {
        override val _type: KClass<RdSaveAllRequest> = RdSaveAllRequest::class
        
        /**
         * Consumes exactly the one Int that write emits; the context is not consulted because the
         * only field is a primitive.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSaveAllRequest  {
            val id = buffer.readInt()
            return RdSaveAllRequest(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSaveAllRequest)  {
            buffer.writeInt(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdSaveAllRequest
        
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
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSaveAllRequest (")
        printer.indent { 
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through a single-line PrettyPrinter, so the text always follows the field layout of
     * print above.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

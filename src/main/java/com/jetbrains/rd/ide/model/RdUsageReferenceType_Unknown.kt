/*
 * Holds a usage reference type whose id was not recognised, keeping that id and the raw payload
 * bytes so the value can still be passed on. RdUsageReferenceType.readUnknownInstance builds it.
 * Its own marshaller refuses to read, and on write it emits only the stored bytes, unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdUsageReferenceType_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUsageReferenceType(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdUsageReferenceType_Unknown> {
        override val _type: KClass<RdUsageReferenceType_Unknown> = RdUsageReferenceType_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageReferenceType_Unknown  {
            // Reading goes through readUnknownInstance, which is given the payload size, so this
            // path always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageReferenceType_Unknown)  {
            // The bytes are written raw, which mirrors readByteArrayRaw on the reading side.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        // Only the class is checked, so any two unknown instances are equal whatever their id or
        // bytes.
        if ((other == null) || (other::class != this::class)) return false
        other as RdUsageReferenceType_Unknown
        
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int {
        // Returning 0 for every instance stays consistent with equals, which treats all instances
        // as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageReferenceType_Unknown (")
        // Neither the id nor the bytes are printed, so the output is just the header and the
        // closing parenthesis.
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine keeps the toString result on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * An Operation whose type id is not recognized. It keeps that id and its remaining bytes so it can
 * be written back out as it came. Its marshaller can only write: read always throws, so instances
 * have to be made with the constructor, not through this serializer. Equality, hashing and
 * printing look only at the timestamp, not at the id or the bytes.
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

class Operation_Unknown (
    timestamp: Int,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : Operation(timestamp), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<Operation_Unknown> {
        override val _type: KClass<Operation_Unknown> = Operation_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Operation_Unknown  {
            // Calling read on this marshaller always fails.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Operation_Unknown)  {
            // The timestamp goes first, then the saved bytes are written raw and unchanged.
            buffer.writeInt(value.timestamp)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as Operation_Unknown
        
        if (timestamp != other.timestamp) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + timestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Operation_Unknown (")
        printer.indent {
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Renders the same text as print, but on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
}

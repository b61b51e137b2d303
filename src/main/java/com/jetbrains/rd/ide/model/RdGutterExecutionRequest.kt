/*
 * Holds a gutter id and a start and end pair as an immutable value, and its companion marshaller
 * writes and reads it for the rd protocol. Read and write must keep the same field order, a long
 * and then two ints, or the other side gets misaligned values. Equality, hashing and pretty
 * printing all use the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdGutterExecutionRequest (
    val gutterId: Long,
    val start: Int,
    val end: Int
) : IPrintable {
    companion object : IMarshaller<RdGutterExecutionRequest> {
        override val _type: KClass<RdGutterExecutionRequest> = RdGutterExecutionRequest::class
        
        /**
         * Reads the fields in the same order that write sends them: gutterId, then start, then
         * end.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdGutterExecutionRequest  {
            val gutterId = buffer.readLong()
            val start = buffer.readInt()
            val end = buffer.readInt()
            return RdGutterExecutionRequest(gutterId, start, end)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdGutterExecutionRequest)  {
            buffer.writeLong(value.gutterId)
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matches only when the runtime classes are the same, and it turns down null before the
        // cast below.
        if (other == null || other::class != this::class) return false
        
        other as RdGutterExecutionRequest
        
        if (gutterId != other.gutterId) return false
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Builds the hash by multiplying by 31 and adding each field in turn; gutterId 1, start 2
        // and end 3 give 1, then 33, then 1026.
        var __r = 0
        __r = __r*31 + gutterId.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdGutterExecutionRequest (")
        printer.indent {
            print("gutterId = "); gutterId.print(printer); println()
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
        }
        printer.print(")")
    }
}

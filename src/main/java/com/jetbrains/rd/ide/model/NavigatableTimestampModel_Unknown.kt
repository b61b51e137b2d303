/*
 * Holds a timestamp model of a subtype this side cannot decode, keeping its id and raw bytes so it
 * can be passed on. Instances come only from NavigatableTimestampModel.readUnknownInstance, never
 * from this marshaller's read, and write puts the stored bytes back unchanged. Equality, hashing
 * and printing ignore both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class NavigatableTimestampModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : NavigatableTimestampModel(), IUnknownInstance
{
    
    companion object : IMarshaller<NavigatableTimestampModel_Unknown> {
        override val _type: KClass<NavigatableTimestampModel_Unknown> = NavigatableTimestampModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NavigatableTimestampModel_Unknown  {
            // Reading through this marshaller always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NavigatableTimestampModel_Unknown)  {
            // Only the raw bytes are written here; unknownId is not.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as NavigatableTimestampModel_Unknown
        
        // Neither field is compared, so two instances with different ids or bytes still count as
        // equal.
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Always 0, matching equals, which treats all instances alike.
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigatableTimestampModel_Unknown (")
        // Prints the type name with empty parentheses and no field values.
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

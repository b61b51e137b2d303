/*
 * Represents a GotoKey whose type id this side does not recognise, keeping that id and the payload
 * bytes so the payload can be written out again. Instances are built by
 * GotoKey.readUnknownInstance rather than by this marshaller's read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class GotoKey_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : GotoKey(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<GotoKey_Unknown> {
        override val _type: KClass<GotoKey_Unknown> = GotoKey_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoKey_Unknown  {
            // This always throws. Only GotoKey.readUnknownInstance receives the payload length,
            // and that method builds these objects.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoKey_Unknown)  {
            // Writes only the raw payload bytes. Neither unknownId nor a length is emitted here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as GotoKey_Unknown
        
        // No field is compared, so any two GotoKey_Unknown instances are equal. hashCode returns 0
        // for every instance, which keeps it consistent with this.
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("GotoKey_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

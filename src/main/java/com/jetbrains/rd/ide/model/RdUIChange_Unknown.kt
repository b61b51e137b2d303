/*
 * Holds a UI change of a subtype this side does not recognise, so it can still be passed along.
 * Only RdUIChange.readUnknownInstance creates it, keeping the decoded controlId plus the undecoded
 * remainder as raw bytes. The marshaller's write emits those two pieces again, and equality,
 * hashing and printing look only at controlId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdUIChange_Unknown (
    controlId: ComponentId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUIChange(controlId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdUIChange_Unknown> {
        override val _type: KClass<RdUIChange_Unknown> = RdUIChange_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUIChange_Unknown  {
            // Reading through this marshaller always throws; instances come only from the abstract
            // declaration's readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUIChange_Unknown)  {
            // Writes controlId before the raw bytes, the same order readUnknownInstance consumed
            // them in, so the re-emitted payload lines up with what was read.
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUIChange_Unknown
        
        // Compares only controlId, so two unknown changes with different unknownId or unknownBytes
        // are still equal.
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUIChange_Unknown (")
        printer.indent {
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { printer ->
        print(printer)
    }.toString()
}

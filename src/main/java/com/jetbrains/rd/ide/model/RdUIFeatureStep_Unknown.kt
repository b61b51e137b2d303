/*
 * Stands in for a feature step of a subtype this side cannot decode, created only by
 * RdUIFeatureStep.readUnknownInstance. It keeps the decoded controlId and the undecoded rest of
 * the payload, and the marshaller's write sends both back out in that order. Equality, hashing and
 * the printed form use controlId alone and ignore the id and the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdUIFeatureStep_Unknown (
    controlId: ComponentId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUIFeatureStep(controlId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdUIFeatureStep_Unknown> {
        override val _type: KClass<RdUIFeatureStep_Unknown> = RdUIFeatureStep_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUIFeatureStep_Unknown  {
            // Always throws, because instances are built only through the abstract declaration's
            // readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUIFeatureStep_Unknown)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            // The raw bytes are written with no length prefix; the stored array length sets how
            // many bytes follow controlId.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUIFeatureStep_Unknown
        
        // unknownId and unknownBytes take no part here, so equality depends on controlId alone.
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Hashes controlId alone, which keeps the hash consistent with equals.
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUIFeatureStep_Unknown (")
        printer.indent {
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { printer ->
        print(printer)
    }.toString()
}

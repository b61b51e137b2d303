/*
 * Holds a patch step of an unrecognised type as its RdId plus the raw payload bytes, built by
 * RdPatchStep.readUnknownInstance. Its marshaller only supports writing: write emits the stored
 * bytes unchanged, while a direct read throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPatchStep_Unknown (
override val unknownId: RdId,
val unknownBytes: ByteArray
) : RdPatchStep     (
), IUnknownInstance {
    
    companion object : IMarshaller<RdPatchStep_Unknown> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdPatchStep_Unknown> = RdPatchStep_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchStep_Unknown  {
            // Instances are built by RdPatchStep.readUnknownInstance, which is given the payload
            // size; a direct read has no such size, so it throws NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchStep_Unknown)  {
            // Only the payload is written, not unknownId, so the bytes go out exactly as they were
            // read in.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchStep_Unknown
        
        return true
    }
    override fun hashCode(): Int{
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchStep_Unknown (")
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * Stands in for a style modifier of unrecognized type by keeping its type id and the raw bytes
 * after its instance id, so it can be written back without being understood. Instances come only
 * from BeStyleModifier.readUnknownInstance, and reading through this marshaller throws.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.NotImplementedError
import kotlin.reflect.KClass

class BeStyleModifier_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeStyleModifier(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeStyleModifier_Unknown> {
        override val _type: KClass<BeStyleModifier_Unknown> = BeStyleModifier_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeStyleModifier_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeStyleModifier_Unknown)  {
            // The output is the instance id followed by the stored bytes, which is the layout that
            // readUnknownInstance consumed.
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeStyleModifier_Unknown (")
        // No fields are printed, not even the byte count.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeStyleModifier_Unknown   {
        // The clone keeps the same unknownBytes array reference rather than copying its contents.
        return BeStyleModifier_Unknown(
            unknownId,
            unknownBytes
        )
    }
}

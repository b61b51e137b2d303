/*
 * Holds a registry model whose concrete type this side does not recognise, so the data can be
 * written back unchanged. AbstractRegistryModel.readUnknownInstance creates it from the unknown
 * type id and the leftover payload bytes. Its marshaller only writes: it emits the RdId and then
 * those bytes, in the same layout that was read.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class AbstractRegistryModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AbstractRegistryModel(), IUnknownInstance {
    companion object : IMarshaller<AbstractRegistryModel_Unknown> {
        override val _type: KClass<AbstractRegistryModel_Unknown> = AbstractRegistryModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AbstractRegistryModel_Unknown {
            // Instances come only from AbstractRegistryModel.readUnknownInstance, which knows the
            // payload size; this marshaller cannot work that size out.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractRegistryModel_Unknown)  {
            // The id goes first and the raw bytes follow, matching the order readUnknownInstance
            // consumed them in, so the payload round-trips byte for byte.
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("AbstractRegistryModel_Unknown (")
        printer.print(")")
    }
    
    
    /**
     * The clone receives the same unknownBytes array reference, so the original and the clone
     * share its contents.
     */
    override fun deepClone(): AbstractRegistryModel_Unknown   {
        return AbstractRegistryModel_Unknown(
            unknownId,
            unknownBytes
        )
    }
}

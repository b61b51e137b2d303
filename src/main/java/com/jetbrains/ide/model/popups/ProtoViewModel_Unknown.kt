/*
 * Holds a view model whose type this side does not recognize, keeping its type id and raw payload
 * so it can be passed on unchanged. Instances are built only by
 * ProtoViewModel.readUnknownInstance. Writing emits the rd id followed by the saved bytes,
 * mirroring the layout that method consumed. Reading through this marshaller throws.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ProtoViewModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ProtoViewModel(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ProtoViewModel_Unknown> {
        override val _type: KClass<ProtoViewModel_Unknown> = ProtoViewModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProtoViewModel_Unknown   {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProtoViewModel_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints no content; the payload bytes are not shown.
        printer.println("ProtoViewModel_Unknown (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ProtoViewModel_Unknown   {
        // The clone receives the same byte array instance, not a copy.
        return ProtoViewModel_Unknown(
            unknownId,
            unknownBytes
        )
    }
}

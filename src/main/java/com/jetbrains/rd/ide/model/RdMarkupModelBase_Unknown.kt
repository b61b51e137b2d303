/*
 * Represents a markup model whose concrete type id was not recognized, holding that id and the raw
 * bytes that followed its rd id. Writing emits the rd id and then the bytes verbatim, reproducing
 * the layout that readUnknownInstance consumed, so the object can be passed on unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdMarkupModelBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdMarkupModelBase(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdMarkupModelBase_Unknown> {
        override val _type: KClass<RdMarkupModelBase_Unknown> = RdMarkupModelBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMarkupModelBase_Unknown  {
            // Instances come from RdMarkupModelBase.readUnknownInstance instead, so reading
            // through this marshaller throws NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMarkupModelBase_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMarkupModelBase_Unknown (")
        // Only the type name is printed, since the raw bytes carry no known fields.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdMarkupModelBase_Unknown   {
        // The clone shares the same unknownBytes array rather than copying it.
        return RdMarkupModelBase_Unknown(
            unknownId,
            unknownBytes
        )
    }
}

/*
 * Stands in for a progress value of a subtype not known here, keeping only its type id and raw
 * body bytes. These values are built by AbstractProgress.readUnknownInstance, so reading through
 * this marshaller throws. Writing emits the object id and then the stored bytes, which is the
 * layout that reader consumed, so the body passes through unchanged.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class AbstractProgress_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
 ) : AbstractProgress (
    
    ), IUnknownInstance {
    
    companion object : IMarshaller<AbstractProgress_Unknown> {
        override val _type: KClass<AbstractProgress_Unknown> = AbstractProgress_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AbstractProgress_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractProgress_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    /**
     * Prints an empty body, showing neither the id nor the kept bytes.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("AbstractProgress_Unknown (")
        printer.print(")")
    }
    
    /**
     * The clone reuses the same byte array reference, so both instances share one array.
     */
    override fun deepClone(): AbstractProgress_Unknown   {
        return AbstractProgress_Unknown(unknownId, unknownBytes)
    }
    
}

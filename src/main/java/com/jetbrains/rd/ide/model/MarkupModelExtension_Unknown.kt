/*
 * Stands in for a markup model extension of a type this side cannot decode. It keeps the key, the
 * type id and the leftover bytes, so the object can be written back out unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MarkupModelExtension_Unknown (
    key: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : MarkupModelExtension(key), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<MarkupModelExtension_Unknown> {
        override val _type: KClass<MarkupModelExtension_Unknown> = MarkupModelExtension_Unknown::class
        
        /**
         * Instances are built only by MarkupModelExtension.readUnknownInstance, which receives the
         * payload size. This reader has no size, so it throws.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupModelExtension_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupModelExtension_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            // The id, the key and then the raw tail follow the same layout that
            // readUnknownInstance consumed, so the payload passes through intact.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MarkupModelExtension_Unknown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): MarkupModelExtension_Unknown   {
        // The clone gets the same unknownBytes array, so a change to its contents shows in both
        // copies.
        return MarkupModelExtension_Unknown(
            key,
            unknownId,
            unknownBytes
        )
    }
}

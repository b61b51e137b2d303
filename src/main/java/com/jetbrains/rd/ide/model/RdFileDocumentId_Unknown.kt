/*
 * Holds a file document id whose concrete type was not recognised when read, keeping its type id
 * and the unread remainder of its payload. Such instances are built by
 * RdFileDocumentId.readUnknownInstance. The companion writes one back out by re-emitting the two
 * known strings followed by the saved bytes.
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
import com.jetbrains.rd.framework.writeInterned

class RdFileDocumentId_Unknown(
    filePath: String,
    protocol: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdFileDocumentId(filePath, protocol), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<RdFileDocumentId_Unknown> {
        override val _type: KClass<RdFileDocumentId_Unknown> = RdFileDocumentId_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileDocumentId_Unknown  {
            // Reading is refused here because decoding goes through the abstract declaration,
            // which receives the unknownId and size that this signature lacks.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileDocumentId_Unknown)  {
            ctx.writeInterned(buffer, value.filePath, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            ctx.writeInterned(buffer, value.protocol, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            // Appending the raw remainder after the interned strings reproduces the payload layout
            // that readUnknownInstance consumed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        // Only filePath and protocol are compared, so unknownId and unknownBytes do not affect
        // equality.
        if (filePath != (other as RdFileDocumentId_Unknown).filePath) return false
        if (protocol != (other as RdFileDocumentId_Unknown).protocol) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash uses the same two fields as equals, so equal instances always hash alike.
        __r = __r*31 + filePath.hashCode()
        __r = __r*31 + protocol.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printed form likewise shows only the two known fields.
        printer.println("RdFileDocumentId_Unknown (")
        printer.indent {
            print("filePath = "); filePath.print(printer); println()
            print("protocol = "); protocol.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

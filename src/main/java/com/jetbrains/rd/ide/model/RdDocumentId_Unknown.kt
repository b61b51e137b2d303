/*
 * Stands for a document id of a subtype this side does not know, built by
 * RdDocumentId.readUnknownInstance from the unknownId and the raw bytes of its body. Reading
 * through the marshaller always throws. Writing emits unknownBytes verbatim, so the payload goes
 * back out exactly as read. Printing shows only the class name with empty parentheses.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDocumentId_Unknown (
    override val unknownId : RdId,
    val unknownBytes : ByteArray
) : RdDocumentId(), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<RdDocumentId_Unknown> {
        override val _type: KClass<RdDocumentId_Unknown> = RdDocumentId_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentId_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentId_Unknown)  {
            // Only the body bytes are written here; this method does not write unknownId.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // Any two instances of this class compare equal regardless of unknownId or unknownBytes,
        // consistent with hashCode returning 0 for all of them.
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdDocumentId_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentId_Unknown (")
        printer.print(")")
    }
    
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

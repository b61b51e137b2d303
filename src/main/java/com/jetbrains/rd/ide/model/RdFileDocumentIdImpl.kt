/*
 * Concrete file document id with value semantics. Its companion marshaller writes filePath and
 * then protocol, each through the context's "Protocol" intern table with a plain string write as
 * the fallback. equals, hashCode and toString all derive from those same two fields. read must
 * consume the fields in exactly the order write emits them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.readInterned

class RdFileDocumentIdImpl(
    filePath: String,
    protocol: String
) : RdFileDocumentId(filePath, protocol)
{
    //companion
    
    companion object : IMarshaller<RdFileDocumentIdImpl> {
        override val _type: KClass<RdFileDocumentIdImpl> = RdFileDocumentIdImpl::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileDocumentIdImpl  {
            // The order must match write, filePath first and then protocol; otherwise the two
            // values would swap on decode.
            val filePath = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            val protocol = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            return RdFileDocumentIdImpl(filePath, protocol)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileDocumentIdImpl)  {
            ctx.writeInterned(buffer, value.filePath, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            ctx.writeInterned(buffer, value.protocol, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing the exact class stops an RdFileDocumentId_Unknown with the same fields from
        // ever equalling this class.
        if (other == null || other::class != this::class) return false
        
        if (filePath != (other as RdFileDocumentIdImpl).filePath) return false
        if (protocol != (other as RdFileDocumentIdImpl).protocol) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result is 31 times the filePath hash plus the protocol hash, so equal fields always
        // give equal hashes, as equals requires.
        __r = __r*31 + filePath.hashCode()
        __r = __r*31 + protocol.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileDocumentIdImpl (")
        printer.indent {
            print("filePath = "); filePath.print(printer); println()
            print("protocol = "); protocol.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The single-line printer flattens the indented print output into one string.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Carries a text, a document version and a document id as a document change, and converts them to
 * and from a buffer. The companion's read and write must keep the same wire order: the document id
 * as a polymorphic value, then the text, then the version. That order differs from the
 * constructor's parameter order. Equality, hashing and printing all cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdResetDocumentChange (
    val text: String, val version : RdDocumentVersion, documentId : RdDocumentId 
) : RdDocumentChangeBase(documentId){
    companion object : IMarshaller<RdResetDocumentChange> {
        override val _type: KClass<RdResetDocumentChange> get() = RdResetDocumentChange::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResetDocumentChange  {
            // The document id is read through the polymorphic serializers, which decode whichever
            // RdDocumentId subtype was tagged by writePolymorphic in write.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId.Companion) as RdDocumentId
            val text = buffer.readString()
            val version = RdDocumentVersion.read(ctx, buffer)
            // Arguments are passed in constructor order (text, version, documentId), not in the
            // order they were read.
            return RdResetDocumentChange(text, version, documentId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResetDocumentChange)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeString(value.text)
            RdDocumentVersion.write(ctx, buffer, value.version)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdResetDocumentChange
        
        // All three fields must match, and hashCode combines the same fields, so equal changes
        // always hash alike.
        if (text != other.text) return false
        if (version != other.version) return false
        if (documentId != other.documentId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are folded in a fixed order; with hashes t, v and d the result is (t*31 + v)*31 +
        // d, wrapping on Int overflow.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + version.hashCode()
        __r = __r*31 + documentId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdResetDocumentChange (")
        printer.indent { 
            print("text = "); text.print(printer); println()
            print("version = "); version.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

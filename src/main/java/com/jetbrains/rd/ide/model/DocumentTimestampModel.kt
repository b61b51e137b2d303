/*
 * Identifies a point in a document's history by pairing a document id with a document version, as
 * a kind of ActionTimestampModel. The companion writes the id polymorphically, so its concrete
 * subtype travels with it, then writes the version through RdDocumentVersion's own marshaller.
 * Read takes them back in that same order. Equality and hashing use both fields, and toString
 * renders the print output on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DocumentTimestampModel (
    val documentId: RdDocumentId,
    val version: RdDocumentVersion
) : ActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<DocumentTimestampModel> {
        override val _type: KClass<DocumentTimestampModel> = DocumentTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentTimestampModel  {
            // The cast is needed because readPolymorphic returns whichever registered type the
            // stream names, with RdDocumentId as the expected base.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val version = RdDocumentVersion.read(ctx, buffer)
            return DocumentTimestampModel(documentId, version)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentTimestampModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            RdDocumentVersion.write(ctx, buffer, value.version)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as DocumentTimestampModel
        
        if (documentId != other.documentId) return false
        if (version != other.version) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + documentId.hashCode()
        // The result is documentId.hashCode()*31 + version.hashCode(), covering the same two
        // fields that equals compares.
        __r = __r*31 + version.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DocumentTimestampModel (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("version = "); version.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer gives the same fields as print without line breaks.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

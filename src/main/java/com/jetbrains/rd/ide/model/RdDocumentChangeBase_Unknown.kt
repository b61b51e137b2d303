/*
 * Holds a document change whose concrete type was not recognised. It keeps the document id plus
 * the rest of the payload as opaque bytes, so the change can be passed on unchanged. The companion
 * marshaller refuses to read. On write, it emits the id polymorphically and then the raw bytes,
 * with no length prefix. Equality, hashing and printing use documentId only.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDocumentChangeBase_Unknown(documentId: RdDocumentId, override val unknownId: RdId, val unknownBytes: ByteArray) : RdDocumentChangeBase(
        documentId
), IUnknownInstance {
    companion object : IMarshaller<RdDocumentChangeBase_Unknown> {
        override val _type: KClass<RdDocumentChangeBase_Unknown> = RdDocumentChangeBase_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentChangeBase_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        /**
         * Order matters here: the output is the id's polymorphic encoding followed by exactly
         * unknownBytes.size bytes, appended verbatim.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentChangeBase_Unknown) {
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as RdDocumentChangeBase_Unknown

        if (documentId != other.documentId) return false

        return true
    }
    /**
     * Mirrors equals by hashing documentId alone, as 0*31 + documentId.hashCode().
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + documentId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDocumentChangeBase_Unknown (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

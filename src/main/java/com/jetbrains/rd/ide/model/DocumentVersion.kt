/*
 * Wraps a TextBufferVersion as a document version that can be sent over the rd protocol, with
 * value-based equality and pretty-printed output. The companion marshaller hands all of the byte
 * work to TextBufferVersionMarshaller, so the wire format is exactly that of the wrapped version.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersionMarshaller
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DocumentVersion(
    val value: TextBufferVersion
) : AbstractDocumentVersion() {
    companion object : IMarshaller<DocumentVersion> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<DocumentVersion> = DocumentVersion::class
        
        /**
         * No prefix or tag of its own is written, so read must consume exactly what
         * TextBufferVersionMarshaller produced.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentVersion)  {
            TextBufferVersionMarshaller.write(ctx, buffer, value.value)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentVersion  {
            val value  = TextBufferVersionMarshaller.read(ctx, buffer)
            return DocumentVersion(value)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime classes are compared, so an instance of another
        // AbstractDocumentVersion subtype never equals this one, even when it holds the same
        // value.
        if (other == null || other::class != this::class) return false
        
        other as DocumentVersion
        
        if (value != other.value) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just value.hashCode(), which keeps hashing consistent
        // with equals.
        __r = __r*31 + value.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DocumentVersion (")
        printer.indent {
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

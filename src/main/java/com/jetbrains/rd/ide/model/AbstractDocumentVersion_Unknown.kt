/*
 * Holds a document version whose type id was not recognized, carrying the id and the object's raw
 * bytes so they can be sent on untouched. It is built by the abstract companion's
 * readUnknownInstance; read here throws, so the marshaller can only write it, putting the stored
 * bytes back into a buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE_ERROR", "EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EXPERIMENTAL_IS_NOT_ENABLED")
class AbstractDocumentVersion_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AbstractDocumentVersion(), IUnknownInstance {
    /**
     * Equality ignores unknownId and unknownBytes: any two objects of this exact class are equal,
     * and hashCode returning 0 matches that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as AbstractDocumentVersion_Unknown

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        return __r
    }

    /**
     * Printing shows only the class name and empty parentheses; toString below runs it through a
     * single-line printer.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("AbstractDocumentVersion_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }


    companion object : IMarshaller<AbstractDocumentVersion_Unknown> {
        override val _type: KClass<AbstractDocumentVersion_Unknown> = AbstractDocumentVersion_Unknown::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AbstractDocumentVersion_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractDocumentVersion_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
}

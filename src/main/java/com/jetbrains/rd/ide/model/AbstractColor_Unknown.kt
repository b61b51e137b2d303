/*
 * Holds a color object whose type id was not recognized, keeping its id and raw bytes so they can
 * be written back unchanged. Instances come from the abstract companion's readUnknownInstance, and
 * the marshaller here only writes them, emitting the stored bytes as they were read.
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
class AbstractColor_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AbstractColor(), IUnknownInstance {
    /**
     * Any two instances of this exact class compare equal, whatever their id or bytes; hashCode
     * below always returns 0, which keeps it consistent with that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as AbstractColor_Unknown

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("AbstractColor_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }


    companion object : IMarshaller<AbstractColor_Unknown> {
        override val _type: KClass<AbstractColor_Unknown> = AbstractColor_Unknown::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AbstractColor_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractColor_Unknown)  {
            // The bytes go out raw with no length prefix, and the id is not written here, so the
            // output is only the captured body.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
}

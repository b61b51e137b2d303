/*
 * Represents a TransientTimestampModel value whose concrete type id is not recognised, keeping its
 * id and raw payload so it can be written back unchanged; equality and printing ignore both, and
 * the companion marshaller can only write.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * @suppress
 */
class TransientTimestampModel_Unknown(
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : TransientTimestampModel(), IUnknownInstance {
    /**
     * Any two instances of this exact class are equal, since neither unknownId nor unknownBytes is
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as TransientTimestampModel_Unknown

        return true
    }

    /**
     * Constant 0, consistent with equals treating all instances as equal.
     */
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("TransientTimestampModel_Unknown (")
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()

    companion object : IMarshaller<TransientTimestampModel_Unknown> {
        override val _type: KClass<TransientTimestampModel_Unknown> = TransientTimestampModel_Unknown::class
        
        // Always throws, so instances come only from the constructor.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TransientTimestampModel_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        // Emits only the stored bytes, with no length prefix.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TransientTimestampModel_Unknown) {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
}

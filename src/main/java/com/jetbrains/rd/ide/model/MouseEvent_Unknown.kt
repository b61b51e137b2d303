package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A mouse event of a subtype unknown to this side: the id is decoded, the rest of the payload is
 * kept as raw bytes and written back unchanged.
 */
class MouseEvent_Unknown (
    id: Long,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : MouseEvent (id), IUnknownInstance {
    companion object : IMarshaller<MouseEvent_Unknown> {
        override val _type: KClass<MouseEvent_Unknown> = MouseEvent_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseEvent_Unknown  {
            // Always throws: instances are only built by MouseEvent.readUnknownInstance, which
            // needs the unknown type id and payload size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseEvent_Unknown)  {
            // Id first, then the raw bytes, in the order readUnknownInstance consumed them, so the
            // original payload is reproduced.
            buffer.writeLong(value.id)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }

    /**
     * Only id is compared; unknownId and unknownBytes are ignored, so events with the same id but
     * different payloads are equal. hashCode matches this.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        other as MouseEvent_Unknown
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseEvent_Unknown (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

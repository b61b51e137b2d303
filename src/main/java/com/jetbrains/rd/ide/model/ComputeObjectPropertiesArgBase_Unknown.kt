package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * An instance of a ComputeObjectPropertiesArgBase subtype unknown to this side: its payload is kept as raw bytes and
 * written back unchanged under the type id it came with.
 */
class ComputeObjectPropertiesArgBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ComputeObjectPropertiesArgBase(), IUnknownInstance {
    companion object : IMarshaller<ComputeObjectPropertiesArgBase_Unknown> {
        override val _type: KClass<ComputeObjectPropertiesArgBase_Unknown> = ComputeObjectPropertiesArgBase_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ComputeObjectPropertiesArgBase_Unknown  {
            // Instances come only from the base's readUnknownInstance, which is given the size.
            // This marshaller has no length to read by, so it refuses.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ComputeObjectPropertiesArgBase_Unknown)  {
            // The kept bytes go out with no length or framing of their own, so the payload is
            // written exactly as it was read.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }

    /**
     * Equality and hash look only at the class, not at unknownId or unknownBytes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        return true
    }

    override fun hashCode(): Int = 0

    override fun print(printer: PrettyPrinter) {
        printer.println("ComputeObjectPropertiesArgBase_Unknown (")
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

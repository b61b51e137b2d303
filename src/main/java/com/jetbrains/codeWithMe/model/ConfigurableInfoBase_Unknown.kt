/*
 * Represents a configurable info subtype this side does not recognise, carrying its id and raw
 * body so they can be written back out unchanged.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ConfigurableInfoBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ConfigurableInfoBase (), IUnknownInstance {

    companion object : IMarshaller<ConfigurableInfoBase_Unknown> {
        override val _type: KClass<ConfigurableInfoBase_Unknown> = ConfigurableInfoBase_Unknown::class

        /**
         * Instances come only from ConfigurableInfoBase.readUnknownInstance, so a direct read
         * through this marshaller throws.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableInfoBase_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableInfoBase_Unknown) {
            // Writes the kept bytes exactly as they were received, adding nothing of its own here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }

    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only the runtime class is compared, and unknownId and unknownBytes play no part, so any
        // two instances are equal.
        if (other?.javaClass != javaClass) return false

        other as ConfigurableInfoBase_Unknown

        return true
    }

    override fun hashCode(): Int  {
        // Returns 0 for every instance, which agrees with equals treating all instances as equal.
        var __r = 0
        return __r
    }

    override fun print(printer: PrettyPrinter)  {
        printer.println("ConfigurableInfoBase_Unknown (")
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

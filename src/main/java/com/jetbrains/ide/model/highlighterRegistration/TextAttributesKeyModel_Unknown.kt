/*
 * Holds a text-attributes key of an unrecognized subtype, with its id and undecoded payload bytes.
 * Only TextAttributesKeyModel.readUnknownInstance builds it. Writing puts back externalName and
 * then the saved bytes, which reproduces the layout that was read. Equality, hashing and printing
 * use only externalName.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TextAttributesKeyModel_Unknown
(
    externalName: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : TextAttributesKeyModel(externalName), IUnknownInstance {
    companion object : IMarshaller<TextAttributesKeyModel_Unknown> {
        override val _type: KClass<TextAttributesKeyModel_Unknown> = TextAttributesKeyModel_Unknown::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextAttributesKeyModel_Unknown  {
            // Reading through this marshaller always fails, because the payload length is known
            // only from the size that readUnknownInstance receives.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextAttributesKeyModel_Unknown)  {
            buffer.writeString(value.externalName)
            // The bytes are written raw with no length prefix, so they land exactly where the
            // object's remaining fields were.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }

    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as TextAttributesKeyModel_Unknown

        // unknownId and unknownBytes take no part, so two unknown keys with the same externalName
        // but different payloads compare equal.
        if (externalName != other.externalName) return false
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + externalName.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextAttributesKeyModel_Unknown (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

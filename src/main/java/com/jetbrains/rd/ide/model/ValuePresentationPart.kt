/*
 * Holds one fragment of a value's displayed text together with the highlighting kind that applies
 * to it. The companion marshaller writes the string and then the enum, and reads them back in that
 * same order to rebuild the pair. Equality and hashing use both fields, and print renders them as
 * an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * @property value - primary presentation of the part of a value
 * @property kind - syntax highlighting kind
 *
 */
data class ValuePresentationPart (
    val value: String,
    val kind: ValuePresentationPartKind
) : IPrintable {


    companion object : IMarshaller<ValuePresentationPart> {
        override val _type: KClass<ValuePresentationPart> = ValuePresentationPart::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValuePresentationPart  {
            // Reads must follow the order that write uses, string first and then enum, or the
            // fields would be decoded from the wrong bytes.
            val value = buffer.readString()
            val kind = buffer.readEnum<ValuePresentationPartKind>()
            return ValuePresentationPart(value, kind)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValuePresentationPart)  {
            buffer.writeString(value.value)
            buffer.writeEnum(value.kind)
        }


    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes means an instance of a subclass never equals a plain
        // part, even when both fields match.
        if (other == null || other::class != this::class) return false

        other as ValuePresentationPart

        if (value != other.value) return false
        if (kind != other.kind) return false

        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // The result works out to value.hashCode() * 31 + kind.hashCode(). For example, if the
        // string's hash is 2 and the kind's hash is 5, the result is 67.
        __r = __r*31 + value.hashCode()
        __r = __r*31 + kind.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("ValuePresentationPart (")
        // Inside the indent block, print and println go to the receiver printer, so each field
        // appears on its own indented line between the opening and closing parentheses.
        printer.indent {
            print("value = "); value.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
}

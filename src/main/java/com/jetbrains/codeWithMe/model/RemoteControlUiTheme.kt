/*
 * Holds a UI theme's id and raw JSON bytes on top of the inherited name and class name, and lets
 * it be compared, hashed, printed and sent over the wire. Equality and hashing cover all four
 * fields, and the byte array is compared by content. The companion marshaller writes and reads the
 * fields in one fixed order, so the two methods must change together.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RemoteControlUiTheme (
    val themeId: String,
    val themeJson: ByteArray,
    name: String,
    className: String
) : RemoteControlThemeInfo(name, className) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance is never equal to this type, even when
        // every field matches.
        if (javaClass != other?.javaClass) return false

        other as RemoteControlUiTheme

        if (themeId != other.themeId) return false
        // contentEquals compares the bytes themselves, because array == only checks identity.
        if (!themeJson.contentEquals(other.themeJson)) return false
        if (name != other.name) return false
        if (className != other.className) return false

        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + themeId.hashCode()
        // contentHashCode keeps hashing consistent with the contentEquals check in equals, so
        // equal themes land in the same hash bucket.
        __r = __r*31 + themeJson.contentHashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + className.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RemoteControlUiTheme (")
        printer.indent {
            print("themeId = "); themeId.print(printer); println()
            print("themeJson = "); themeJson.print(printer); println()
            print("name = "); name.print(printer); println()
            print("className = "); className.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // A single-line printer makes toString return the same fields as print, all on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }

    companion object : IMarshaller<RemoteControlUiTheme> {
        override val _type: KClass<RemoteControlUiTheme> = RemoteControlUiTheme::class

        // Field order on the wire: inherited fields first, then own fields
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlUiTheme {
            // This order must mirror write below: the first three fields are all strings, so
            // swapping two would misassign values without any error.
            val name = buffer.readString()
            val className = buffer.readString()
            val themeId = buffer.readString()
            val themeJson = buffer.readByteArray()
            return RemoteControlUiTheme(themeId, themeJson, name, className)
        }

        /**
         * The value's fields are written in the same order that read consumes them.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlUiTheme) {
            buffer.writeString(value.name)
            buffer.writeString(value.className)
            buffer.writeString(value.themeId)
            buffer.writeByteArray(value.themeJson)
        }
    }
}

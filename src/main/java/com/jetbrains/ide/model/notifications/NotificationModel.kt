/*
 * Holds one notification's title, message, popup flag, entry type, hyperlinks and optional numeric
 * id, and converts it to and from an rd buffer. The companion marshaller reads fields in the same
 * order it writes them, so changing either method alone breaks decoding. Equality and hashing
 * cover all six fields, and print renders them as an indented block.
 */
package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Immutable value; id defaults to null when the caller omits it, and a null id is written and read
 * back as null.
 */
data class NotificationModel (
    val title: String,
    val message: String,
    val showPopup: Boolean,
    val type: RdNotificationEntryType,
    val hyperlinks: List<NotificationHyperlink>,
    val id: Int? = null
) : IPrintable {
    /**
     * The companion object is itself the marshaller, which is why it is passed wherever a
     * NotificationModel serializer is expected.
     */
    companion object : IMarshaller<NotificationModel> {
        override val _type: KClass<NotificationModel> = NotificationModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationModel  {
            val title = buffer.readString()
            val message = buffer.readString()
            val showPopup = buffer.readBool()
            val type = buffer.readEnum<RdNotificationEntryType>()
            // Each hyperlink is decoded by NotificationHyperlink's own reader with the same
            // context, so its layout must match what write emits for it.
            val hyperlinks = buffer.readList { NotificationHyperlink.read(ctx, buffer) }
            val id = buffer.readNullable { buffer.readInt() }
            return NotificationModel(title, message, showPopup, type, hyperlinks, id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationModel)  {
            buffer.writeString(value.title)
            buffer.writeString(value.message)
            buffer.writeBool(value.showPopup)
            buffer.writeEnum(value.type)
            buffer.writeList(value.hyperlinks) { v -> NotificationHyperlink.write(ctx, buffer, v) }
            // id is written last and read last, so a new field has to go after it in both read and
            // write to keep the two in step.
            buffer.writeNullable(value.id) { buffer.writeInt(it) }
        }
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes rather than using an is-check, so a value of any other class is
        // unequal even if its fields match.
        if (other == null || other::class != this::class) return false
        
        other as NotificationModel
        
        if (title != other.title) return false
        if (message != other.message) return false
        if (showPopup != other.showPopup) return false
        if (type != other.type) return false
        if (hyperlinks != other.hyperlinks) return false
        if (id != other.id) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + title.hashCode()
        __r = __r*31 + message.hashCode()
        __r = __r*31 + showPopup.hashCode()
        __r = __r*31 + type.hashCode()
        __r = __r*31 + hyperlinks.hashCode()
        // A null id contributes 0. Each step multiplies by 31 before adding, so with a title hash
        // of 1 and all later hashes 0 the result is 31^5 = 28629151.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationModel (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("message = "); message.print(printer); println()
            print("showPopup = "); showPopup.print(printer); println()
            print("type = "); type.print(printer); println()
            print("hyperlinks = "); hyperlinks.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
}

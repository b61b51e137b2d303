/*
 * Holds an immutable hyperlink value of text, id and an optional actionId, together with its
 * binary marshaller and pretty printer. The companion writes text and id as strings, then writes
 * actionId as a nullable value. read consumes the fields in exactly that order, so read and write
 * must change together. equals and hashCode cover all three fields, and equals also requires the
 * same runtime class.
 */
package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class NotificationHyperlink (
    val text: String,
    val id: String,
    val actionId: String? = null
) : IPrintable {
    //companion
    
    companion object : IMarshaller<NotificationHyperlink> {
        override val _type: KClass<NotificationHyperlink> = NotificationHyperlink::class
        
        /**
         * Reads the fields in write's order. A false presence flag gives actionId null and
         * consumes no further string.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationHyperlink  {
            val text = buffer.readString()
            val id = buffer.readString()
            val actionId = if (buffer.readBoolean()) buffer.readString() else null
            return NotificationHyperlink(text, id, actionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationHyperlink)  {
            buffer.writeString(value.text)
            buffer.writeString(value.id)
            buffer.writeNullable(value.actionId) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as NotificationHyperlink
        
        if (text != other.text) return false
        if (id != other.id) return false
        if (actionId != other.actionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Uses the usual 31 multiplier, with Int overflow wrapping silently. With text hash a, id
        // hash b and a null actionId, the result is (a*31 + b)*31 + 0.
        var result = 0
        result = result * 31 + text.hashCode()
        result = result * 31 + id.hashCode()
        result = result * 31 + if (actionId != null) actionId.hashCode() else 0
        return result
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints each field on its own indented line, including actionId when it is null.
        printer.println("NotificationHyperlink (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("id = "); id.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
        }
        printer.print(")")
    }
}

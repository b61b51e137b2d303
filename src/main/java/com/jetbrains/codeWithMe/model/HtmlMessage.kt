/*
 * Carries one HTML message, made of a place, a title and an HTML body, as a bindable rd value, and
 * defines how it is serialized, printed and copied. The companion marshaller writes the id first
 * and then place, title and htmlContent. read consumes them in that same order and rebuilds the
 * object with the received id. deepClone and print work only on the three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class HtmlMessage (
    val place: HtmlMessagePlace,
    val title: String,
    val htmlContent: String
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<HtmlMessage> {
        override val _type: KClass<HtmlMessage> = HtmlMessage::class
        
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HtmlMessage  {
            // Reads must follow write's order exactly (id, enum, string, string), or every later
            // field would be decoded from the wrong bytes.
            val _id = RdId.read(buffer)
            val place = buffer.readEnum<HtmlMessagePlace>()
            val title = buffer.readString()
            val htmlContent = buffer.readString()
            // withId gives the new instance the id sent by the peer, so both sides refer to the
            // same value.
            return HtmlMessage(place, title, htmlContent).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HtmlMessage)  {
            value.rdid.write(buffer)
            buffer.writeEnum(value.place)
            buffer.writeString(value.title)
            buffer.writeString(value.htmlContent)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlMessage (")
        printer.indent {
            print("place = "); place.print(printer); println()
            print("title = "); title.print(printer); println()
            print("htmlContent = "); htmlContent.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HtmlMessage   {
        // The copy takes the same immutable enum and strings but no withId call, so it does not
        // carry this object's id.
        return HtmlMessage(
            place,
            title,
            htmlContent
        )
    }
}

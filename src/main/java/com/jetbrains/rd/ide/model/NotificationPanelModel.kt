/*
 * Carries a notification panel's id, message and array of hyperlink models over the rd protocol.
 * The links array is registered as a bindable child, so binding the panel also binds its links.
 * The companion marshaller writes and reads the fields in one fixed order. print and deepClone
 * give a readable dump and a detached copy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.readArray
import com.jetbrains.rd.framework.writeArray
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NotificationPanelModel (
    val id: String,
    val message: String,
    val links: Array<NotificationPanelHyperlinkModel>
) : RdBindableBase() {
    init {
        // Registering under "links" puts the array into this object's bindable tree. Without it
        // the link models would not be bound along with the panel.
        bindableChildren.add("links" to links)
    }
    
    //companion
    
    companion object : IMarshaller<NotificationPanelModel> {
        override val _type: KClass<NotificationPanelModel> = NotificationPanelModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationPanelModel {
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val message = buffer.readString()
            // Each element is read polymorphically, so the concrete link subtype written by the
            // other side is rebuilt rather than only the base type.
            val links = buffer.readArray { ctx.serializers.readPolymorphic<NotificationPanelHyperlinkModel>(ctx, buffer, NotificationPanelHyperlinkModel) }
            return NotificationPanelModel(id, message, links).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationPanelModel)  {
            // The order here must mirror read: rdid, id, message, then links.
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            buffer.writeString(value.message)
            buffer.writeArray(value.links) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationPanelModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("message = "); message.print(printer); println()
            print("links = "); links.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NotificationPanelModel   {
        // The copy gets no rdid from the original. Links are cloned polymorphically, so each one
        // keeps its concrete type.
        return NotificationPanelModel(
            id,
            message,
            links.deepClonePolymorphic()
        )
    }
}

/*
 * Describes a notification panel hyperlink that adds a configurableId string to the inherited
 * text, closeAfterClick and showInIntentionMenu fields. The companion marshaller puts the entity
 * id first, then the inherited fields, and configurableId last, so read and write must stay in
 * step. print and deepClone give a readable dump and a copy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NotificationPanelOpenSettingsHyperlinkModel (
    val configurableId: String,
    text: String,
    closeAfterClick: Boolean,
    showInIntentionMenu: Boolean
) : NotificationPanelHyperlinkModel(text, closeAfterClick, showInIntentionMenu) {
    
    //companion
    
    companion object : IMarshaller<NotificationPanelOpenSettingsHyperlinkModel> {
        override val _type: KClass<NotificationPanelOpenSettingsHyperlinkModel> = NotificationPanelOpenSettingsHyperlinkModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationPanelOpenSettingsHyperlinkModel {
            val _id = RdId.read(buffer)
            val text = buffer.readString()
            val closeAfterClick = buffer.readBool()
            val showInIntentionMenu = buffer.readBool()
            // configurableId comes last on the wire, even though it is the first constructor
            // parameter. For example, a buffer holding rdid, "Help", false, true, "cfg" is passed
            // on as ("cfg", "Help", false, true).
            val configurableId = buffer.readString()
            // withId reattaches the entity id read at the start, so the rebuilt object refers to
            // the same entity as the sender's.
            return NotificationPanelOpenSettingsHyperlinkModel(configurableId, text, closeAfterClick, showInIntentionMenu).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationPanelOpenSettingsHyperlinkModel)  {
            // Fields are positional with no tags, so any change to this order must be repeated in
            // read.
            value.rdid.write(buffer)
            buffer.writeString(value.text)
            buffer.writeBool(value.closeAfterClick)
            buffer.writeBool(value.showInIntentionMenu)
            buffer.writeString(value.configurableId)
        }
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationPanelOpenSettingsHyperlinkModel (")
        printer.indent {
            // Printing lists configurableId first, which differs from the wire order. This only
            // affects the dump.
            print("configurableId = "); configurableId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("closeAfterClick = "); closeAfterClick.print(printer); println()
            print("showInIntentionMenu = "); showInIntentionMenu.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NotificationPanelOpenSettingsHyperlinkModel   {
        // The clone keeps all four values but not the rdid.
        return NotificationPanelOpenSettingsHyperlinkModel(
            configurableId,
            text,
            closeAfterClick,
            showInIntentionMenu
        )
    }
}

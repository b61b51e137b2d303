/*
 * Stands in for a hyperlink model whose concrete type the reader did not recognize. It keeps the
 * known base fields, the unknown type id and the unread tail bytes. Instances come from
 * NotificationPanelHyperlinkModel.readUnknownInstance, and reading through this class's own
 * marshaller throws. Writing emits the id, the text and the two flags, then the stored bytes
 * unchanged, which reproduces the layout readUnknownInstance consumed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Unknown instance of abstract declaration [NotificationPanelHyperlinkModel].
 * Base class for notification panel hyperlink model
 * 
 * This class allows making safe polymorphic deserialization for abstract declaration [NotificationPanelHyperlinkModel] 
 * (i.e. [NotificationPanelHyperlinkModel] is used inside other declarations).
 * 
 * This unknown class is intended for reading objects with version mismatch or unregistered concrete [NotificationPanelHyperlinkModel] inheritors.
 */
class NotificationPanelHyperlinkModel_Unknown (
    text: String,
    closeAfterClick: Boolean,
    showInIntentionMenu: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) :

     NotificationPanelHyperlinkModel(
    text,
    closeAfterClick,
    showInIntentionMenu
) ,
        
    IUnknownInstance
{
    // The clone reuses the same unknownBytes array instead of copying it, and no withId call is
    // made, so the rd id is not carried over.
    override fun deepClone(): NotificationPanelHyperlinkModel_Unknown  {
        return NotificationPanelHyperlinkModel_Unknown(
            text,
            closeAfterClick,
            showInIntentionMenu,
            unknownId,
            unknownBytes
        )
    }
    
    // Only the base fields are printed. unknownId and the raw bytes are left out of the output.
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationPanelHyperlinkModel_Unknown (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("closeAfterClick = "); closeAfterClick.print(printer); println()
            print("showInIntentionMenu = "); showInIntentionMenu.print(printer); println()
        }
        printer.print(")")
    }
    
    
    companion object : IMarshaller<NotificationPanelHyperlinkModel_Unknown> {
        override val _type: KClass<NotificationPanelHyperlinkModel_Unknown> = NotificationPanelHyperlinkModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationPanelHyperlinkModel_Unknown  {
            // This path has no unknown id or object size, and readUnknownInstance takes both as
            // parameters, so reading is refused here.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationPanelHyperlinkModel_Unknown)  {
            // Written in the same order readUnknownInstance reads: id, text, closeAfterClick,
            // showInIntentionMenu, then the raw tail.
            value.rdid.write(buffer)
            buffer.writeString(value.text)
            buffer.writeBool(value.closeAfterClick)
            buffer.writeBool(value.showInIntentionMenu)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}

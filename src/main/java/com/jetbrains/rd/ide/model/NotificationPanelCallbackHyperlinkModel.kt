/*
 * A notification panel hyperlink whose clicks are reported through an RdSignal that carries no
 * payload. The companion marshaller writes and reads the rd id, the text, two flags and the signal
 * in one fixed order, and read restores the id with withId. The public constructor creates a fresh
 * signal with the Void serializer. The init block registers that signal under "clicked" so it is
 * bound together with this model, and callers only see it through the read-only clicked view.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Create hyperlink in notification that supports callback onclick. 
 * Hyperlink clicked event is sent via signal
 */
class NotificationPanelCallbackHyperlinkModel private constructor(
    private val _clicked: RdSignal<Unit>,
    text: String,
    closeAfterClick: Boolean,
    showInIntentionMenu: Boolean
) : NotificationPanelHyperlinkModel(text, closeAfterClick, showInIntentionMenu) {
    
    companion object : IMarshaller<NotificationPanelCallbackHyperlinkModel> {
        override val _type: KClass<NotificationPanelCallbackHyperlinkModel> = NotificationPanelCallbackHyperlinkModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationPanelCallbackHyperlinkModel  {
            // The order here must match write exactly: id, text, closeAfterClick,
            // showInIntentionMenu, then the signal. Swapping any two reads bytes into the wrong
            // field.
            val _id = RdId.read(buffer)
            val text = buffer.readString()
            val closeAfterClick = buffer.readBool()
            val showInIntentionMenu = buffer.readBool()
            // The Void marshaller is cast to ISerializer<Unit> because a click carries no data,
            // only the fact that it happened.
            val clicked = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void as ISerializer<Unit>)
            return NotificationPanelCallbackHyperlinkModel(clicked, text, closeAfterClick, showInIntentionMenu).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationPanelCallbackHyperlinkModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.text)
            buffer.writeBool(value.closeAfterClick)
            buffer.writeBool(value.showInIntentionMenu)
            // The signal goes last, mirroring read, after the three base fields.
            RdSignal.write(ctx, buffer, value._clicked)
        }
        
        
    }
    val clicked: ISignal<Unit> get() = _clicked
    /**
     * Public entry point that supplies a new, unbound signal, so callers never build the RdSignal
     * themselves.
     */
    constructor(text: String, closeAfterClick: Boolean, showInIntentionMenu: Boolean) : this(RdSignal<Unit>(FrameworkMarshallers.Void as ISerializer<Unit>), text, closeAfterClick, showInIntentionMenu)
    init {
        // Every construction path, including read and deepClone, goes through the private
        // constructor, so this registration always runs for whichever signal the instance holds.
        bindableChildren.add("clicked" to _clicked)
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationPanelCallbackHyperlinkModel (")
        printer.indent {
            print("clicked = "); _clicked.print(printer); println()
            print("text = "); text.print(printer); println()
            print("closeAfterClick = "); closeAfterClick.print(printer); println()
            print("showInIntentionMenu = "); showInIntentionMenu.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The signal is cloned with deepClonePolymorphic while text and flags are copied as they are.
     * withId is not applied, so the clone does not take this instance's rd id.
     */
    override fun deepClone(): NotificationPanelCallbackHyperlinkModel  {
        return NotificationPanelCallbackHyperlinkModel(
            _clicked.deepClonePolymorphic(),
            text,
            closeAfterClick,
            showInIntentionMenu
        )
    }
}

/*
 * Abstract base for notification panel hyperlinks that holds the text and two flags each subtype
 * shares. Its companion handles a subtype the reader does not recognize: it reads the common
 * fields, keeps the rest of that object as raw bytes and wraps everything in a
 * NotificationPanelHyperlinkModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

/**
 * Base class for notification panel hyperlink model
 */
abstract class NotificationPanelHyperlinkModel(val text: String,
                                               val closeAfterClick: Boolean,
                                               val showInIntentionMenu: Boolean) : RdBindableBase() {
    companion object : IAbstractDeclaration<NotificationPanelHyperlinkModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): NotificationPanelHyperlinkModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val text = buffer.readString()
            val closeAfterClick = buffer.readBool()
            val showInIntentionMenu = buffer.readBool()
            // size counts bytes from objectStartPosition, so the remainder is whatever the base
            // fields did not use. For example, start 100, size 40 and position 130 after the flags
            // leave 10 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return NotificationPanelHyperlinkModel_Unknown(text, closeAfterClick, showInIntentionMenu, unknownId, unknownBytes).withId(_id)
        }
        
        
    }
}

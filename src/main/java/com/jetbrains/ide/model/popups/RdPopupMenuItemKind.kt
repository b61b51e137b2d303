/*
 * Lists the kinds of popup menu items and supplies a marshaller that reads and writes them through
 * the rd buffer's enum helpers.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class RdPopupMenuItemKind {
    ErrorFix,
    InspectionFix,
    Intention,
    Gutter,
    Notification,
    Other;
    companion object {
        /**
         * Both lambdas ignore the serialization context and use only the buffer.
         */
        val marshaller = UniversalMarshaller(
            RdPopupMenuItemKind::class,
            {_, buffer -> buffer.readEnum<RdPopupMenuItemKind>()},
            {_, buffer, v -> buffer.writeEnum<RdPopupMenuItemKind>(v)}
        )
    }
}

package com.jetbrains.rdserver.ui

import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationType
import com.jetbrains.codeWithMe.model.RdNotificationDisplayType
import com.jetbrains.ide.model.notifications.RdNotificationEntryType

/**
 * Exhaustive when without else: a new NotificationType fails compilation here until it is mapped.
 */
private fun NotificationType.toProtocol(): RdNotificationEntryType = when (this) {
  // IDE_UPDATE has no protocol counterpart, so it is sent as INFO; the frontend cannot tell update
  // notices apart from ordinary information.
  NotificationType.INFORMATION, NotificationType.IDE_UPDATE -> RdNotificationEntryType.INFO
  NotificationType.WARNING -> RdNotificationEntryType.WARN
  NotificationType.ERROR -> RdNotificationEntryType.ERROR
}

/**
 * Maps one-to-one by name; adding a display type requires updating both enums.
 */
private fun NotificationDisplayType.toModel(): RdNotificationDisplayType = when (this) {
  NotificationDisplayType.NONE -> RdNotificationDisplayType.NONE
  NotificationDisplayType.BALLOON -> RdNotificationDisplayType.BALLOON
  NotificationDisplayType.STICKY_BALLOON -> RdNotificationDisplayType.STICKY_BALLOON
  NotificationDisplayType.TOOL_WINDOW -> RdNotificationDisplayType.TOOL_WINDOW
}

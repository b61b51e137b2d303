/*
 * Turns a hidden toolbar back on from a notification action: it sets the visibility setting for
 * the given toolbar type, tells listeners the UI settings changed, then expires the notification.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.ide.ui.ToolbarSettings
import com.intellij.ide.ui.UISettings
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.platform.codeWithMe.toolbar.ClosedToolbarNotification.ToolbarType

class ClosedToolbarNotificationShowNotificationAction(private val type: ToolbarType, private val notification: Notification, private val text: String, superText: String) :
  AnAction(superText) {
  override fun actionPerformed(e: AnActionEvent) {
    // Types not listed here change no setting, but still fire the change event and expire the
    // notification.
    when (type) {
      ToolbarType.NAVIGATION_BAR -> UISettings.getInstance().showNavigationBar = true
      ToolbarType.MAIN_TOOLBAR -> UISettings.getInstance().showMainToolbar = true
      ToolbarType.NEW_MAIN_TOOLBAR -> {
        ToolbarSettings.getInstance().isVisible = true
        UISettings.getInstance().fireUISettingsChanged()
      }
      else -> {}
    }
    UISettings.getInstance().fireUISettingsChanged()
    notification.expire()
  }
}

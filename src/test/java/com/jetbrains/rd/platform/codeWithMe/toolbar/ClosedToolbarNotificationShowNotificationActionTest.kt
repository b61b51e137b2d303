package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.ide.ui.ToolbarSettings
import com.intellij.ide.ui.UISettings
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.platform.codeWithMe.toolbar.ClosedToolbarNotification.ToolbarType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClosedToolbarNotificationShowNotificationActionTest {
  /**
   * Runs the action with an empty data context and returns its notification, so callers can check
   * that it expired.
   */
  private fun perform(type: ToolbarType): Notification {
    val notification = Notification("cwm", "toolbar closed", NotificationType.INFORMATION)
    val event = AnActionEvent(null, DataContext.EMPTY_CONTEXT, "test", Presentation(), null, 0)
    ClosedToolbarNotificationShowNotificationAction(type, notification, "Show", "Show").actionPerformed(event)
    return notification
  }

  @Test
  fun showsTheClosedToolbarAgainAndExpiresTheNotice() {
    val settings = UISettings.getInstance()
    settings.showNavigationBar = false
    settings.showMainToolbar = false
    // Counts listener calls, so the NEW_MAIN_TOOLBAR branch can be checked to notify twice.
    var changes = 0
    settings.addListener { changes++ }

    assertTrue(perform(ToolbarType.NAVIGATION_BAR).isExpired)
    assertTrue(settings.showNavigationBar)
    // Only the toolbar of the given type is turned back on. The main toolbar stays off.
    assertEquals(false, settings.showMainToolbar)

    perform(ToolbarType.MAIN_TOOLBAR)
    assertTrue(settings.showMainToolbar)

    // The new main toolbar is switched through ToolbarSettings, not through a UISettings flag.
    ToolbarSettings.getInstance().isVisible = false
    val before = changes
    perform(ToolbarType.NEW_MAIN_TOOLBAR)
    assertTrue(ToolbarSettings.getInstance().isVisible)
    // the new toolbar's branch tells the listeners once more
    assertEquals(before + 2, changes)
  }
}

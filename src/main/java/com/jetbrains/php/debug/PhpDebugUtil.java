package com.jetbrains.php.debug;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import org.jetbrains.annotations.NotNull;

public final class PhpDebugUtil {
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("PHP Debug");

  private static final String XDEBUG_ID = "php.debugger.XDebug";
  private static final String ZEND_DEBUGGER_ID = "php.debugger.ZendDebugger";

  private PhpDebugUtil() {
  }

  /**
   * The name a debugger extension reports about itself ("Xdebug", "Zend Debugger") for the debugger id that settings store; an unknown id
   * is shown as it is.
   */
  @NotNull
  public static String getDebuggerNameById(@NotNull String debuggerId) {
    if (XDEBUG_ID.equals(debuggerId)) return "Xdebug";
    if (ZEND_DEBUGGER_ID.equals(debuggerId)) return "Zend Debugger";
    return debuggerId;
  }
}

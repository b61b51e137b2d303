/*
 * Shows a warning balloon when an external debug session for a server ended without ever pausing,
 * and handles the links inside it. The listener reads the clicked link's description: "ignore"
 * turns the warning off in the project debug settings and expires the balloon, "break" turns on
 * breaking at the first line and confirms this with a second balloon, and "servers" opens the
 * server settings for that server.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.servers.PhpServersConfigurable;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class PhpDebugNotification {

  /**
   * Needs a non-empty server name, which the session listener checks before calling.
   */
  public static void showNotification(@NotNull final Project project, @NotNull final String serverName) {
    final String message = PhpBundle.message("debug.php.external.connection.finished.warning", serverName);
    final String title = PhpBundle.message("debug.php.external.connection.finished.warning.title");
    PhpDebugUtil.showWarningBalloon(project, title, message, new PhpDebugNotificationListener(project, serverName));
  }

  /**
   * Keeps the project and server name so the links act on the server whose session ended.
   */
  private static class PhpDebugNotificationListener implements NotificationListener {

    private final Project myProject;
    private final String myServerName;

    PhpDebugNotificationListener(@NotNull final Project project, @NotNull final String serverName) {
      myProject = project;
      myServerName = serverName;
    }

    @Override
    public void hyperlinkUpdate(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
      final PhpProjectDebugConfiguration.State config = PhpProjectDebugConfiguration.getInstance(myProject).getState();
      // Only clicks are handled; hover enter and exit events fall through unchanged.
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        final String description = event.getDescription();
        if ("ignore".equals(description)) {
          config.setNotifyIfSessionWasFinishedWithoutBeingPaused(false);
          notification.expire();
        }
        else if ("break".equals(description)) {
          // This balloon is not expired here, so its other links stay usable.
          config.setBreakAtFirstLine(true);

          final String title = PhpBundle.message("debug.php.external.connection.finished.break.at.first.line.title");
          final String message = PhpBundle.message("debug.php.external.connection.finished.break.at.first.line");
          PhpDebugUtil.showWarningBalloon(myProject, title, message, null);
        }
        else if ("servers".equals(description)) {
          PhpServersConfigurable.openSettings(myProject, myServerName);
        }
      }
    }
  }
}

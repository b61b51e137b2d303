/*
 * Wraps a debugger connection error message and shows it in the project as an error notification,
 * titled with the bundle's connection-not-established text. Subclasses can change the title or how
 * the notification is built.
 */
package com.jetbrains.php.debug;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDebuggerError {
  protected final @NlsContexts.NotificationContent String myMessage;

  protected PhpDebuggerError(@NotNull @NlsContexts.NotificationContent String message) {myMessage = message;}

  public static PhpDebuggerError create(@NotNull @NlsContexts.NotificationContent String message) {
    return new PhpDebuggerError(message);
  }

  /**
   * This title is shared by the base notification and the fixable variant.
   */
  protected @NotNull @Nls String createTitle() {
    return PhpBundle.message("validation.connection.was.not.established");
  }

  public void show(@NotNull Project project) {
    PhpDebugUtil.NOTIFICATION_GROUP.createNotification(createTitle(), myMessage, NotificationType.ERROR).notify(project);
  }
}

/*
 * Extends the connection error with a fix: the notification text gets a hyperlink labelled with
 * the action text, and activating it runs the supplied Runnable. The title still comes from the
 * base class, so both error kinds read alike.
 */
package com.jetbrains.php.debug;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlChunk;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDebuggerFixableError extends PhpDebuggerError {
  @Nls private final String myActionText;
  private final Runnable myFix;

  public PhpDebuggerFixableError(@NotNull @NlsContexts.NotificationContent String message,
                                 @NotNull @Nls String actionText,
                                 @NotNull Runnable fix) {
    super(message);
    myActionText = actionText;
    myFix = fix;
  }

  @NotNull
  public static PhpDebuggerFixableError create(@NotNull @NlsContexts.NotificationContent String message, @NotNull @Nls String actionText, @NotNull Runnable fix) {
    return new PhpDebuggerFixableError(message, actionText, fix);
  }

  @Override
  public void show(@NotNull Project project) {
    // The listener never checks the "#a" target, so activating any link in this notification runs
    // the fix.
    final String text = myMessage + " " + HtmlChunk.link("#a", myActionText);
    PhpDebugUtil.NOTIFICATION_GROUP.createNotification(createTitle(), text, NotificationType.ERROR)
      .setListener(new NotificationListener.Adapter() {
        @Override
        protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
          // The notification is not expired here, so each click on the link runs the fix again.
          myFix.run();
        }
      })
      .notify(project);
  }
}

// Stand-in for the IDE platform's Notifications: the listener of shown notifications and the bus that shows them.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Notifications {
  Topic<Notifications> TOPIC = Topic.create("Notifications", Notifications.class);

  void notify(@NotNull Notification notification);

  final class Bus {
    private Bus() { }

    public static void notify(@NotNull Notification notification) { notify(notification, null); }

    /** Shows the notification: logs it and publishes it to the project's (or the application's) listeners. */
    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      Logger.getInstance(Notifications.class).info("notification [" + notification.getType() + "] " +
                                                   notification.getTitle() + ": " + notification.getContent());
      if (project != null) {
        project.getMessageBus().syncPublisher(TOPIC).notify(notification);
      }
      else if (ApplicationManager.getApplication() != null) {
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
      }
    }
  }
}

// Stand-in for the IDE platform's SingletonNotificationManager: shows at most one notification of its group at a time, expiring the one shown before.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public final class SingletonNotificationManager {
  private final String myGroupId;
  private final NotificationType myType;
  private Notification myShown;

  public SingletonNotificationManager(@NotNull String groupId, @NotNull NotificationType type) {
    myGroupId = groupId;
    myType = type;
  }

  /** Shows the notification (customized by the caller) in place of the one this manager showed before. */
  public synchronized void notify(@NotNull String title, @NotNull String content, @Nullable Project project,
                                  @NotNull Consumer<? super Notification> customizer) {
    clear();
    Notification notification = new Notification(myGroupId, title, content, myType);
    customizer.accept(notification);
    myShown = notification;
    notification.notify(project);
  }

  public synchronized void clear() {
    if (myShown != null) myShown.expire();
    myShown = null;
  }
}

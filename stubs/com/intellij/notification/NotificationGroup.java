// Stand-in for the IDE platform's NotificationGroup: creates notifications of one group.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(@NotNull String displayId) { myDisplayId = displayId; }

  public @NotNull String getDisplayId() { return myDisplayId; }

  private String myToolWindowId;

  /** A group whose notifications show in the tool window with the id. */
  public static @NotNull NotificationGroup toolWindowGroup(@NotNull String displayId, @NotNull String toolWindowId, boolean logByDefault) {
    NotificationGroup group = new NotificationGroup(displayId);
    group.myToolWindowId = toolWindowId;
    return group;
  }

  public @org.jetbrains.annotations.Nullable String getToolWindowId() { return myToolWindowId; }

  public @NotNull Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, content, type);
  }

  public @NotNull Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }
}

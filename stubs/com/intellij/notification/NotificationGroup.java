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
    // This stub ignores logByDefault, unlike the platform, which keeps it with the group.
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

  private static final java.util.Map<String, String> ourTitles = new java.util.concurrent.ConcurrentHashMap<>();

  /** A group whose notifications show as balloons. */
  public static @NotNull NotificationGroup balloonGroup(@NotNull String displayId) { return new NotificationGroup(displayId); }

  public static @NotNull NotificationGroup balloonGroup(@NotNull String displayId, @org.jetbrains.annotations.Nullable String title) {
    if (title != null) ourTitles.put(displayId, title);
    return new NotificationGroup(displayId);
  }

  /** Remembers the title of a group id and gives back the id. */
  public static @NotNull String createIdWithTitle(@NotNull String displayId, @NotNull String title) {
    ourTitles.put(displayId, title);
    return displayId;
  }

  /** The title registered for the group id, or null. */
  public static @org.jetbrains.annotations.Nullable String getGroupTitle(@NotNull String displayId) { return ourTitles.get(displayId); }

  /** A notification of the kind of a message type: errors as errors, warnings as warnings, other messages as information. */
  public @NotNull Notification createNotification(@NotNull String content, @NotNull com.intellij.openapi.ui.MessageType type) {
    return createNotification(content, toNotificationType(type));
  }

  public @NotNull Notification createNotification(@NotNull String title, @NotNull String content, @NotNull com.intellij.openapi.ui.MessageType type) {
    return createNotification(title, content, toNotificationType(type));
  }

  private static @NotNull NotificationType toNotificationType(@NotNull com.intellij.openapi.ui.MessageType type) {
    if (type == com.intellij.openapi.ui.MessageType.ERROR) return NotificationType.ERROR;
    if (type == com.intellij.openapi.ui.MessageType.WARNING) return NotificationType.WARNING;
    return NotificationType.INFORMATION;
  }
}

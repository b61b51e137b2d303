// Stand-in for the IDE platform's Notification: a message shown to the user, with its group, title, content and type.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
  private final String myGroupId;
  private String myTitle;
  private String myContent;
  private final NotificationType myType;
  private NotificationListener myListener;
  private boolean myExpired;

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public Notification(@NotNull String groupId, @NotNull String content, @NotNull NotificationType type) {
    this(groupId, "", content, type);
  }

  public @NotNull String getGroupId() { return myGroupId; }

  public @NotNull String getTitle() { return myTitle; }

  public @NotNull Notification setTitle(@Nullable String title) { myTitle = title == null ? "" : title; return this; }

  public @NotNull String getContent() { return myContent; }

  public @NotNull Notification setContent(@Nullable String content) { myContent = content == null ? "" : content; return this; }

  public @NotNull NotificationType getType() { return myType; }

  public @Nullable NotificationListener getListener() { return myListener; }

  public @NotNull Notification setListener(@Nullable NotificationListener listener) { myListener = listener; return this; }

  public void expire() { myExpired = true; }

  public boolean isExpired() { return myExpired; }

  public void notify(@Nullable Project project) { Notifications.Bus.notify(this, project); }
}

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

  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> myActions = new java.util.ArrayList<>();
  private javax.swing.Icon myIcon;
  private boolean mySuggestionType;

  public @NotNull Notification addAction(@NotNull com.intellij.openapi.actionSystem.AnAction action) {
    if (action instanceof NotificationAction) ((NotificationAction)action).setNotification(this);
    myActions.add(action);
    return this;
  }

  public @NotNull Notification addActions(@NotNull java.util.Collection<? extends com.intellij.openapi.actionSystem.AnAction> actions) {
    for (com.intellij.openapi.actionSystem.AnAction action : actions) addAction(action);
    return this;
  }

  public @NotNull java.util.List<com.intellij.openapi.actionSystem.AnAction> getActions() { return myActions; }

  public @NotNull Notification setIcon(@Nullable javax.swing.Icon icon) { myIcon = icon; return this; }

  public @Nullable javax.swing.Icon getIcon() { return myIcon; }

  public @NotNull Notification setSuggestionType(boolean suggestionType) { mySuggestionType = suggestionType; return this; }

  public boolean isSuggestionType() { return mySuggestionType; }

  /** Without a screen no balloon is shown. */
  public @Nullable com.intellij.openapi.ui.popup.Balloon getBalloon() { return null; }
}

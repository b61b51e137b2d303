// Stand-in for the IDE platform's NotificationAction: an action offered in a notification, told which notification it ran from.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

public abstract class NotificationAction extends DumbAwareAction {
  private Notification myNotification;

  public NotificationAction(@Nullable String text) {
    super(text);
  }

  public NotificationAction(@NotNull Supplier<String> text) {
    super(text);
  }

  /** The notification this action was added to; set by Notification.addAction. */
  void setNotification(@Nullable Notification notification) {
    myNotification = notification;
  }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    actionPerformed(e, myNotification);
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

  public static @NotNull NotificationAction create(@NotNull String text, @NotNull BiConsumer<? super AnActionEvent, ? super Notification> action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        action.accept(e, notification);
      }
    };
  }

  public static @NotNull NotificationAction createSimple(@NotNull String text, @NotNull Runnable action) {
    return create(text, (e, n) -> action.run());
  }

  public static @NotNull NotificationAction createSimpleExpiring(@NotNull String text, @NotNull Runnable action) {
    return create(text, (e, n) -> {
      n.expire();
      action.run();
    });
  }
}

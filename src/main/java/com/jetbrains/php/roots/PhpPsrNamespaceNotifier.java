/*
 * Shows informational balloon notifications for namespace root detection in one dedicated group.
 * createViewAction builds an optional action that opens the Directories settings, and callers pass
 * its result to showNotification, which attaches it only when it is non-null.
 */
package com.jetbrains.php.roots;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPsrNamespaceNotifier {
  /**
   * The first argument is the group's display id, which showNotification passes to each
   * Notification; the bundle message supplies its shown name.
   */
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup(
    "PHP PSR-0 Namespace Root Detection",
    PhpBundle.message("actions.detect.namespace.roots.notification.id"));

  @Nullable
  public static NotificationAction createViewAction(@Nullable Project project, @NotNull @NlsContexts.NotificationContent String text) {
    if (PlatformUtils.isPhpStorm()) {
      // After opening the Directories page the action expires the notification, so the balloon
      // cannot be used again.
      return new NotificationAction(text) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpBundle.message("directories"));

          notification.expire();
        }
      };
    }
    // Outside PhpStorm no action is offered, and the notification is shown with its text only.
    return null;
  }

  public static void showNotification(@Nullable Project project, @NotNull @NlsContexts.NotificationTitle String title,
                                      @NotNull @NlsContexts.NotificationContent String message, @Nullable NotificationAction action) {
    Notification notification = new Notification(NOTIFICATION_GROUP.getDisplayId(), title, message, NotificationType.INFORMATION);

    if (action != null) {
      notification.addAction(action);
    }

    Notifications.Bus.notify(notification, project);
  }
}

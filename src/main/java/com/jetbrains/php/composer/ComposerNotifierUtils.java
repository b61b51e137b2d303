/*
 * Posts information balloons in one Composer notification group, attaching the given actions to
 * each notification before it is shown in the project.
 */
package com.jetbrains.php.composer;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ComposerNotifierUtils {

  /**
   * Created once when the class loads; every notification reuses its display id.
   */
  private static final NotificationGroup NOTIFICATION_GROUP =
    NotificationGroup.balloonGroup("Composer", PhpBundle.message("framework.composer.name.composer"));

  static void showNotification(Project project, @NotNull @Nls final String title, @NotNull @Nls String message, final NotificationAction @NotNull ... actions) {
    final Notification notification = new Notification(
      NOTIFICATION_GROUP.getDisplayId(),
      title, message, NotificationType.INFORMATION);
    // Actions are added in the order given; with none, a plain balloon is shown.
    for (NotificationAction action : actions) {
      notification.addAction(action);
    }
    notification.notify(project);
  }

}

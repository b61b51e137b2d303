/*
 * Shared helpers for Joomla settings: two path validators that return a localized message, or null
 * when the path is acceptable, and a helper that posts suggestion notifications with actions built
 * from each notification.
 */
package com.jetbrains.php.joomla;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.config.library.PhpIncludePathManager;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.joomla.JoomlaBundle.message;

public class JoomlaUtil {

  /**
   * Returns an error when the path is blank or does not name an existing regular file. With a
   * project, a file outside the project and its include-path roots gets a different message
   * instead of null. Without a project that location check is skipped, and null means every check
   * passed.
   */
  public static @NlsContexts.DialogMessage String validateJoomlaConfigFile(@Nullable Project project, String myConfigPathFieldText) {
    if (StringUtil.isEmptyOrSpaces(myConfigPathFieldText)) {
      return message("joomla.validate.config.message");
    }
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myConfigPathFieldText);
    if (file == null || file.isDirectory()) {
      return message("joomla.validate.config.message");
    }
    if (project != null &&
        !PhpIncludePathManager.isInProject(file, ProjectFileIndex.getInstance(project), PhpIncludePathManager.getInstance(project).getRoots())) {
      return message("joomla.validate.config.new.config.file.will.be.added.to.project");
    }
    return null;
  }

  /**
   * Each action factory receives the notification before it is shown, so an action can act on the
   * notification it belongs to; with no factories the notification is shown without actions.
   */
  public static void notifyGlobally(@Nullable final Project project,
                                    @NlsContexts.NotificationTitle final String title,
                                    @NlsContexts.NotificationContent final String content,
                                    final NotificationType type,
                                    final Function<Notification, AnAction>... actions) {
    Notification notification = new Notification(JoomlaBundle.NOTIFICATION_ID, title, content, type);
    notification.setSuggestionType(true);
    for (Function<Notification, AnAction> action : actions) {
      notification.addAction(action.apply(notification));
    }
    notification.notify(project);
  }

  /**
   * Accepts only an existing directory; blank paths, missing paths and regular files all get the
   * same message.
   */
  public static @Nullable @NlsContexts.DialogMessage String validateJoomlaFolder(String path) {
    if (StringUtil.isEmptyOrSpaces(path)) {
      return message("joomla.validate.directory.message");
    }

    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file == null || !file.isDirectory()) {
      return message("joomla.validate.directory.message");
    }

    return null;
  }

}

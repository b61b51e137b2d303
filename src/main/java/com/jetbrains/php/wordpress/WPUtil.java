/*
 * Static helpers for the WordPress settings. They check whether a configured path is a WordPress
 * installation and turn that check into a dialog message or a verdict on the saved state. They
 * also post suggestion notifications under the plugin's notification id, with actions supplied by
 * the caller.
 */
package com.jetbrains.php.wordpress;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class WPUtil {
    private WPUtil() {
    }

    /**
     * A folder counts as valid only if the path is not blank, it resolves to an existing local
     * directory, and that directory contains both a wp-admin entry and a wp-includes entry.
     */
    private static boolean isWPFolderValid(String path) {
        if (StringUtil.isEmptyOrSpaces(path)) return false;
        final VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(path);
        if (directory == null || !directory.isDirectory()) {
            return false;
        }
        return VfsUtil.findRelativeFile(directory, "wp-admin") != null && // NON-NLS
               VfsUtil.findRelativeFile(directory, "wp-includes") != null; // NON-NLS
    }

    /**
     * Returns null for a valid folder and a localized error message otherwise, so callers treat
     * null as success.
     */
    @Nullable
    public static @NlsContexts.DialogMessage String validateWPFolder(String path) {
        if (isWPFolderValid(path)) {
            return null;
        }
        return WPBundle.message("wp.settings.validate.directory.message");
    }

    /**
     * A disabled state is accepted whatever its path holds; only an enabled state must point to a
     * valid WordPress folder.
     */
    public static boolean isValid(WPDataService.State state) {
        if (!state.isEnabled()) {
          return true; // validate only when enabled
        }
        return isWPFolderValid(state.getWPPath());
    }

    /**
     * Each action factory receives the notification being built, so every action it returns can be
     * tied to that notification. Actions are added in the order given, and a null project is
     * passed straight on to notify.
     */
    public static void notifyGlobally(@Nullable Project project,
                                      @NlsContexts.NotificationTitle String title,
                                      @NlsContexts.NotificationContent String message,
                                      NotificationType notificationType,
                                      Function<Notification, AnAction> ... actions) {
        Notification notification = new Notification(WPBundle.NOTIFICATION_ID, title, message, notificationType);
        for (Function<Notification, AnAction> generator : actions) {
            notification.addAction(generator.apply(notification));
        }
        notification.setSuggestionType(true);
        notification.notify(project);
    }
}

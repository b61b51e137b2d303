/*
 * Shows an information notification when a line breakpoint has been resolved, unless the
 * application debug setting for it is off. Links in the message can turn off breakpoint resolving,
 * open help, or turn off these notifications. The first and last of these change application-wide
 * state and post a follow-up notification. Its listener opens the PHP debug settings page.
 */
package com.jetbrains.php.debug.common;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathUtil;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpApplicationDebugConfiguration;
import com.jetbrains.php.debug.PhpDebugConfigurable;
import com.jetbrains.php.debug.PhpDebugUtil;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class PhpDebugNotificationUtils {

    public static void notifyIfNecessary(@NotNull final Project project, @NotNull XLineBreakpoint originalBreakpoint) {
        PhpApplicationDebugConfiguration configuration = PhpApplicationDebugConfiguration.getInstance();
        // Exits early when the user has turned these notifications off.
        if (!configuration.getState().isXdebugNotifyAboutResolvedBreakpoints()) {
            return;
        }

        // Lines are zero-based, so one is added. Example: getLine() of 9 in ".../index.php" gives
        // "index.php:10".
        String str = PathUtil.getFileName(originalBreakpoint.getFileUrl()) + ":" + (originalBreakpoint.getLine() + 1);

        PhpDebugUtil.NOTIFICATION_GROUP.createNotification(PhpBundle.message("debug.breakpoint.was.resolved", str), NotificationType.INFORMATION).setListener((notification, e) -> {

            // Reacts only to clicks, not to the mouse entering or leaving a link.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // The description is the clicked link's href. It must be one of the three values
                // below to take effect; anything else is ignored.
                String s = e.getDescription();

                if ("disable".equals(s)) {
                    disableBreakpointResolve(project);
                } else if ("more".equals(s)) {
                    HelpManager.getInstance().invokeHelp("xdebug-breakpoint-resolved");
                } else if ("dontshow".equals(s)) {
                    disableNotifications(project);
                }
            }
        }).notify(project);
    }

    private static void disableBreakpointResolve(@NotNull Project project) {
        PhpApplicationDebugConfiguration configuration = PhpApplicationDebugConfiguration.getInstance();
        // Changes the application-wide setting, then confirms with a notification that links to
        // the settings page.
        configuration.getState().setXdebugResolveBreakpoints(false);

        PhpDebugUtil.NOTIFICATION_GROUP.createNotification(PhpBundle.message("debug.breakpoint.resolved.disabled"), NotificationType.INFORMATION).setListener(newPhpDebugSettingListener(project)).notify(project);
    }

    private static void disableNotifications(@NotNull Project project) {
        PhpApplicationDebugConfiguration configuration = PhpApplicationDebugConfiguration.getInstance();
        // Only this notification type is silenced; breakpoint resolving itself stays as
        // configured.
        configuration.getState().setXdebugNotifyAboutResolvedBreakpoints(false);

        PhpDebugUtil.NOTIFICATION_GROUP.createNotification(PhpBundle.message("debug.breakpoint.resolved.notify.disabled"), NotificationType.INFORMATION).setListener(newPhpDebugSettingListener(project)).notify(project);
    }

    @NotNull
    public static NotificationListener newPhpDebugSettingListener(@NotNull final Project project) {
        return new NotificationListener() {
            @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
            @Override
            public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if ("open".equals(e.getDescription())) {
                        ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpDebugConfigurable.class);
                    }
                }
            }
        };
    }
}

/*
 * Offers, once per project, to bind the project to a composer.json found in its base directory or
 * in one of that directory's immediate subdirectories. The found path is written to
 * ComposerDataService before the notification is shown, so the binding holds even if the user
 * ignores it. The notification's revert action restores the earlier library flag and
 * synchronization state, clears the path and stops further offers. Its settings action opens the
 * Composer configurable instead. Once a config path is stored, the do-not-ask flag is set, so
 * later calls return early.
 */
package com.jetbrains.php.composer;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerDetectionManager {
  private ComposerDetectionManager() {
  }

  public static void offerInitialization(Project project) {
    // The default project is a template, not a real project, so it is never offered a config.
    if (project == null || project.isDefault()) {
      return;
    }

    final ComposerDataService dataService = ComposerDataService.getInstance(project);

    String oldPathToComposerJson = dataService.getConfigPath();
    if (!StringUtil.isEmptyOrSpaces(oldPathToComposerJson)) {
      // A stored path means the project is already configured; setting the flag keeps later calls
      // stopping at the check below even if the path is cleared afterwards.
      dataService.setDoNotAskAgain(true);
      return;
    }
    if (dataService.doNotAskAgain()) {
      return;
    }
    final VirtualFile composerJson = findConfig(project);
    if (composerJson == null) {
      return;
    }
    // Both values are captured before they are overwritten so the revert action can put them back
    // exactly.
    final ComposerDataService.SynchronizationState oldSyncState = dataService.getSynchronizationState();
    final boolean oldUpdateLibrary = dataService.isUpdateLibrary();

    dataService.setConfigPathAndLibraryUpdateStatus(composerJson.getPath(), true);

    // The state is switched to SYNCHRONIZE only when the sync client reports default settings for
    // this path; otherwise it keeps its earlier value.
    if (ComposerSettingSyncConfigClient.isDefaultAllSettings(project, composerJson.getPath())) {
      dataService.setSynchronizationState(ComposerDataService.SynchronizationState.SYNCHRONIZE);
    }

    final Notification notification = new Notification(
      ComposerUtils.getComposerGroupDisplayId(),
      PhpBundle.message("framework.composer"),
      PhpBundle.message("framework.composer.initialize.popup",
                        VfsUtilCore.getRelativePath(composerJson, project.getBaseDir())),
      NotificationType.INFORMATION
    );

    final AnAction showSettingsAction = new DumbAwareAction(PhpBundle.message("show.composer.settings.action.name")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        notification.expire();

        ComposerConfigurable configurable = new ComposerConfigurable(project, false);
        ShowSettingsUtil.getInstance().editConfigurable(project, configurable);
      }
    };

    final AnAction revertAction = new DumbAwareAction(PhpBundle.message("composer.revert.action.name")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        ComposerDataService.getInstance(project).setDoNotAskAgain(true);
        notification.expire();

        // Passing null clears the path that was applied above, and the library flag returns to its
        // value from before the offer.
        dataService.setConfigPathAndLibraryUpdateStatus(null, oldUpdateLibrary);
        dataService.setSynchronizationState(oldSyncState);
      }
    };

    notification.addAction(showSettingsAction);
    notification.addAction(revertAction);

    Notifications.Bus.notify(notification, project);
  }

  @Nullable
  private static VirtualFile findConfig(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    if (baseDir == null) {
      return null;
    }
    VirtualFile composerJson = findConfig(baseDir);
    if (composerJson != null) {
      return composerJson;
    }
    for (VirtualFile file : baseDir.getChildren()) {
      if (file.isDirectory()) {
        composerJson = findConfig(file);
        if (composerJson != null) {
          return composerJson;
        }
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile findConfig(@NotNull VirtualFile dir) {
    // Only an immediate child named exactly composer.json matches; there is no recursion.
    return dir.findChild("composer.json");
  }
}

/*
 * At project startup, skipped in unit-test and headless runs, a non-blocking background read
 * action waits for smart mode. It then compares the configured PHP language level with the highest
 * level recorded in PhpMaxLanguageLevelIndex. If Composer data did not already sync the level and
 * suggestions are still enabled, a higher used level replaces the configured one. The change is
 * reported to the usage collector and shown in a balloon whose action restores the old level.
 */
package com.jetbrains.php;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.PhpProjectSharedConfiguration;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMaxLanguageLevelIndex;

import org.jetbrains.annotations.NotNull;

/**
 * Raises the project's default PHP language level to the highest level used in the project and notifies the user.
 */
public class PhpChangeDefaultLanguageLevelPostStartupActivity implements StartupActivity {
  /**
   * Balloon notifications are created under the group id "PHP".
   */
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup("PHP");

  @Override
  public void runActivity(@NotNull final Project project) {
    final Application app = ApplicationManager.getApplication();
    if (app.isUnitTestMode() || app.isHeadlessEnvironment()) {
      return;
    }

    // inSmartMode holds the task until indexing finishes, which the index query below needs. The
    // task runs on the shared application executor, not on the startup thread.
    ReadAction.nonBlocking(() -> {
      // When syncLanguageLevel returns true, the index-based comparison is skipped entirely.
      if (ComposerDataService.getInstance(project).syncLanguageLevel()) {
        return;
      }

      PhpProjectSharedConfiguration.State configuration = PhpProjectConfigurationFacade.getInstance(project).getProjectSharedConfiguration();
      if (!configuration.isSuggestChangeDefaultLanguageLevel()) {
        return;
      }

      PhpLanguageLevel currentLevel = configuration.getLanguageLevel();
      PhpLanguageLevel maxUsedLanguageLevel = PhpMaxLanguageLevelIndex.getMaxUsedLanguageLevel(project);
      // A change happens only when the current level sorts strictly below the max used level. A
      // null result, an equal level or a lower level leaves the configuration untouched.
      if (maxUsedLanguageLevel != null && currentLevel.compareTo(maxUsedLanguageLevel) < 0) {
        PhpLanguageLevelChangeUsageCollector.triggerLanguageLevelChanged(project, currentLevel, maxUsedLanguageLevel);
        // Suggestions are switched off before the level changes, so the automatic raise happens at
        // most once. The revert action below does not switch them back on.
        configuration.setSuggestChangeDefaultLanguageLevel(false);
        configuration.setLanguageLevel(maxUsedLanguageLevel);
        notifyAboutChangedLanguageLevel(project, configuration, currentLevel, maxUsedLanguageLevel);
      }
    }).inSmartMode(project).submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * The revert action captures configuration and both levels. Clicking it records the revert, sets
   * the level back to the one seen before the change, and expires the balloon so it cannot be
   * applied twice.
   */
  private static void notifyAboutChangedLanguageLevel(@NotNull Project project,
                                                      PhpProjectSharedConfiguration.State configuration,
                                                      PhpLanguageLevel currentLevel,
                                                      PhpLanguageLevel maxUsedLanguageLevel) {
    Notification notification = NOTIFICATION_GROUP.createNotification(
      PhpBundle.message("notification.content.language.level.was.changed.to.based.on.project.usage", maxUsedLanguageLevel.getPresentableName()),
      NotificationType.INFORMATION);

    notification.addAction(new AnAction(PhpBundle.message("action.revert.back.to.text", currentLevel.getPresentableName())) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        PhpLanguageLevelChangeUsageCollector.triggerLanguageLevelChangeReverted(project, currentLevel, maxUsedLanguageLevel);
        configuration.setLanguageLevel(currentLevel);
        notification.expire();
      }
    });
    Notifications.Bus.notify(notification, project);
  }
}

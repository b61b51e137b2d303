/*
 * Applies values read from composer.json to IDE settings while Composer synchronization is on, and
 * decides whether to turn synchronization on or ask the user. Each client receives a value through
 * consume. If the project's state is SYNCHRONIZE, or the IDE runs headless outside unit tests,
 * consume calls updateSetting and logs a message only when it reports a change. initOrSuggestSync
 * asks every registered client whether its settings are still at their defaults. If all are, it
 * enables sync; otherwise it shows a notification whose enable and disable actions go through
 * setSyncState, which applies the state later in smart mode.
 */
package com.jetbrains.php.composer;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService.SynchronizationState;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.actions.log.ComposerLogService;
import com.jetbrains.php.composer.configData.ComposerConfigClient;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see ComposerDataService
 */
@SuppressWarnings("UnstableApiUsage")
public interface ComposerSettingSyncConfigClient<T> extends ComposerConfigClient<T> {

  Logger LOG = Logger.getInstance(ComposerSettingSyncConfigClient.class);

  /**
   * Word put into the sync-state log message by setSyncState when synchronization is switched on
   * or off.
   */
  @SuppressWarnings("NonConstantFieldWithUpperCaseName")
  String DISABLED = "disabled";
  @SuppressWarnings("NonConstantFieldWithUpperCaseName")
  String ENABLED = "enabled";

  /**
   * Returns true if setting was changed.
   */
  boolean updateSetting(@NotNull Project project, @Nullable T value);

  /**
   * Name of the setting, used by consume in the log message that reports a change.
   */
  @NotNull
  String getSettingTitle();

  /**
   * Specify where to land on action of the balloon notification after settings apply.
   *
   * @return particular settings dialog to show
   */
  @NotNull
  ComposerLogMessageBuilder.Settings showSettings();

  /**
   * Compare IDE settings (persisted root settings) with default values.
   * <p/>
   * Return false if any setting is modified by user in the project.
   */
  default boolean isDefaultSettings(@NotNull Project project, @Nullable String composerJsonPath) {
    // Returning true by default means a client that does not override this never prevents
    // isDefaultAllSettings from enabling sync automatically.
    return true;
  }

  @Override
  default void consume(@Nullable T value, @NotNull Project project) {
    if (value == null) {
      return; // nothing to apply
    }

    final Application application = ApplicationManager.getApplication();
    // sync when enabled for the project, or always in a headless non-test environment
    if (ComposerDataService.getInstance(project).getSynchronizationState() ==
        ComposerDataService.SynchronizationState.SYNCHRONIZE ||
        application.isHeadlessEnvironment() && !application.isUnitTestMode()) {
      LOG.info("Composer synchronization is enabled -> update IDE settings based on composer.json");
      // The message is logged only when updateSetting reports a change, so re-applying an
      // unchanged value produces no report.
      final boolean update = updateSetting(project, value);
      if (update) {
        notifyAboutUpdates(project, getSettingTitle(), showSettings());
      }
    }
  }

  static void initOrSuggestSync(@NotNull Project project) {
    // When no client holds a user-modified setting, sync cannot overwrite anything the user chose,
    // so it is enabled without asking.
    if (isDefaultAllSettings(project, ComposerDataService.getInstance(project).getConfigPath())) {
      setSyncState(SynchronizationState.SYNCHRONIZE /*init default sync*/, project);
    }
    else {
      // Some setting differs from its default, so the user chooses through a notification offering
      // an enable action and a disable action.
      final String commonSettingsFromComposer = PhpBundle.message("actions.detect.common.setting.from.composer.suggest.title");
      final String message = PhpBundle.message("action.detect.user.settings.state.overwritten.short");
      ComposerNotifierUtils.showNotification(project, commonSettingsFromComposer, message,
                                             getSyncStateAction(project, SynchronizationState.SYNCHRONIZE),
                                             getSyncStateAction(project, SynchronizationState.DONT_SYNCHRONIZE));
    }
  }

  static void setSyncState(@NotNull SynchronizationState state, @NotNull Project project) {
    // The state is changed later, once the project leaves dumb mode, not during this call, so code
    // reading the state right after may still see the old value.
    DumbService.getInstance(project).smartInvokeLater(() -> {
      ComposerDataService.getInstance(project).setSynchronizationState(state);
      final String settings =
        PhpBundle.message("actions.detect.common.settings.composer.sync.state.title",
                          state == SynchronizationState.SYNCHRONIZE ? ENABLED : DISABLED);
      // Logs the new state as "enabled" or "disabled", with the Composer settings page as the
      // target of the log entry.
      ComposerLogService.getInstance(project).report(settings, ComposerLogMessageBuilder.Settings.COMPOSER, true, null, false);
    });
  }

  static void notifyAboutUpdates(@NotNull Project project,
                                 @NotNull String settingTitle,
                                 ComposerLogMessageBuilder.Settings settings) {
    // The message names the updated setting, and the settings argument chooses which settings page
    // the log entry leads to.
    final String settings1 = PhpBundle.message("actions.detect.common.settings.updated.from.composer.title", settingTitle);
    ComposerLogService.getInstance(project).report(settings1, settings, true, null, false);
  }

  static boolean isDefaultAllSettings(@NotNull Project project, @Nullable String composerJsonPath) {
    // Extensions of the shared ComposerConfigClient point that are not sync clients are skipped.
    // allMatch stops at the first non-default client and returns true when there are no sync
    // clients at all.
    return Arrays.stream(ComposerConfigClient.EP_NAME.getExtensions())
                 .filter(ComposerSettingSyncConfigClient.class::isInstance)
                 .map(ComposerSettingSyncConfigClient.class::cast)
                 .allMatch(i -> i.isDefaultSettings(project, composerJsonPath));
  }

  static NotificationAction getSyncStateAction(@NotNull Project project, @NotNull SynchronizationState state) {
    final String actionText = PhpBundle.message(state == SynchronizationState.SYNCHRONIZE
                                                ? "actions.detect.common.setting.from.composer.enable"
                                                : "actions.detect.common.setting.from.composer.disable");
    return new NotificationAction(actionText) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        ComposerSettingSyncConfigClient.setSyncState(state, project);
        // Expiring the notification after the state is set keeps the user from choosing again from
        // the same balloon.
        notification.expire();
      }
    };
  }
}

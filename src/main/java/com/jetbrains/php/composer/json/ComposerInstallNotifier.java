/*
 * Suggests running composer install when a project has a Composer config file but no vendor
 * directory. Project open, config initialization, composer.json edits and re-enabling the setting
 * all go through one debounced scheduler on a pooled-thread alarm. When the delay runs out, a
 * non-blocking read action checks the files, and the balloon is shown on the UI thread only if the
 * check still holds. A shared flag allows at most one balloon at a time, and the setting is read
 * again both when scheduling and when showing.
 */
package com.jetbrains.php.composer.json;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigListener;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.ComposerInstallAction;
import com.jetbrains.php.composer.actions.update.ComposerConfigFileListener;
import com.jetbrains.php.composer.lib.ComposerLibraryManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerInstallNotifier implements ComposerConfigFileListener, Disposable {
  /**
   * Delay for project open and for the setting being switched on.
   */
  private static final long INITIAL_DELAY_SECONDS = 1;
  /**
   * Longer delay after config changes, so a burst of edits collapses into a single check.
   */
  private static final long COMPOSER_CHANGE_DELAY_SECONDS = 3;

  /**
   * Allowing every place lets the install action run when it is triggered from the notification
   * button.
   */
  private static final ComposerInstallAction INSTALL_ACTION = new ComposerInstallAction() {
    @Override
    protected boolean isAllowedPlace(@Nullable String place) {
      return true;
    }
  };

  private final Alarm mySchedulingAlarm;
  private final Project myProject;
  /**
   * True while a balloon is visible; it keeps repeated checks from stacking notifications.
   */
  private final AtomicBoolean isNotificationShown = new AtomicBoolean(false);

  public ComposerInstallNotifier(Project project) {
    myProject = project;
    // The alarm is tied to this service's lifetime, so pending checks are dropped when the service
    // is disposed.
    mySchedulingAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
    ComposerDataService.getInstance(project).addConfigListener(new ComposerConfigListener() {
      @Override
      public void notifyAboutMissingVendorChanged(boolean newStatus) {
        // Only switching the setting on triggers a check; switching it off needs no work because
        // isEnabled then blocks scheduling.
        if (newStatus) {
          scheduleComposerInstallNotification(INITIAL_DELAY_SECONDS);
        }
      }
    });
  }

  @Override
  public void composerConfigInitialized() {
    scheduleComposerInstallNotification(COMPOSER_CHANGE_DELAY_SECONDS);
  }

  @Override
  public void composerJsonChanged() {
    scheduleComposerInstallNotification(COMPOSER_CHANGE_DELAY_SECONDS);
  }

  /**
   * Lock file changes never trigger a check.
   */
  @Override
  public void composerLockChanged() {
  }

  public static ComposerInstallNotifier getInstance(Project project) {
    return project.getService(ComposerInstallNotifier.class);
  }

  @Override
  public void dispose() {
  }

  /**
   * Each call first cancels any pending request, so only the last one counts: two composer.json
   * edits one second apart give a single check three seconds after the second edit.
   */
  private void scheduleComposerInstallNotification(long delayInSeconds) {
    if (!isEnabled()) {
      return;
    }

    mySchedulingAlarm.cancelAllRequests();
    mySchedulingAlarm.addRequest(() -> {
      ReadAction.nonBlocking(() -> composerFileWithoutVendorExists(myProject))
        .finishOnUiThread(ModalityState.NON_MODAL, composerFileWithoutVendorExists -> {
          if (composerFileWithoutVendorExists) {
            showNotification();
          }
        })
        .expireWith(this)
        .submit(NonUrgentExecutor.getInstance());
    }, TimeUnit.SECONDS.toMillis(delayInSeconds));
  }

  private boolean isEnabled() {
    // Disabled in unit test mode so tests never get background notifications.
    return ComposerDataService.getInstance(myProject).isNotifyAboutMissingVendor() && !ApplicationManager.getApplication().isUnitTestMode();
  }

  private void showNotification() {
    Notification notification = NotificationGroupManager.getInstance()
      .getNotificationGroup(NOTIFICATION_GROUP_ID)
      .createNotification(
        PhpBundle.message("notification.content.vendor.directory.not.found"),
        NotificationType.INFORMATION);
    notification.setSuggestionType(true);

    notification.addAction(NotificationAction.create(PhpBundle.message("action.run.composer.install.text"), (e, n) -> {
      // The install runs with the notification's event and the balloon is closed afterwards.
      INSTALL_ACTION.actionPerformed(e);
      notification.expire();
    }));
    notification.addAction(NotificationAction.createSimple(PhpBundle.message("do.not.ask.again"), () -> {
      // Turning the setting off makes isEnabled false, which stops all later scheduling and
      // showing.
      ComposerDataService.getInstance(myProject).setNotifyAboutMissingVendor(false);
      notification.expire();
    }));

    notify(notification);
  }

  private void notify(Notification notification) {
    // isEnabled is checked again because the setting can change during the delay, and
    // compareAndSet lets only one caller win the flag.
    if (isEnabled() && isNotificationShown.compareAndSet(false, true)) {
      notification.notify(myProject);

      Balloon balloon = notification.getBalloon();
      if (balloon != null) {
        // Closing the balloon clears the flag so a later check can show the notification again.
        balloon.addListener(new JBPopupListener() {
          @Override
          public void onClosed(@NotNull LightweightWindowEvent event) {
            isNotificationShown.set(false);
          }
        });
      }

      // Reset the flag if the notification has already expired
      if (notification.isExpired()) {
        isNotificationShown.set(false);
      }
    }
  }

  public void onProjectOpened() {
    scheduleComposerInstallNotification(INITIAL_DELAY_SECONDS);
  }

  @NonNls private static final String NOTIFICATION_GROUP_ID = "Run 'composer install'";

  @ApiStatus.Internal
  public static boolean composerFileWithoutVendorExists(Project project) {
    ComposerDataService dataService = ComposerDataService.getInstance(project);
    if (dataService == null) {
      return false;
    }
    String path = dataService.getConfigPath();
    if (path == null) {
      return false;
    }
    VirtualFile configFile = LocalFileSystem.getInstance().findFileByPath(path);
    return configFile != null && !ComposerLibraryManager.getInstance(project).vendorDirExists();
  }
}

/*
 * Watches the project's current Composer config file and its lock file through local file-system
 * listeners, and fans each change out to three fixed services. The tracked config comes from
 * ComposerDataService at project initialization, when synchronization turns on, and when the
 * config path changes. Each time, handleComposerJsonChange swaps the tracked files and registers
 * or removes both listeners, and then every service gets composerConfigInitialized. Edits to or
 * deletion of the tracked config send composerJsonChanged, and creation, edits or deletion of the
 * tracked lock file send composerLockChanged.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigListener;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.json.ComposerInstallNotifier;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerConfigFileChangesTracker implements Disposable {
  /**
   * Both file listeners are attached to the local file system only while a config file is tracked.
   */
  private final VirtualFileListener myComposerJsonListener;
  private final VirtualFileListener myComposerLockListener;

  /**
   * Null when no config is tracked, and the move between null and non-null decides whether the
   * listeners are registered.
   */
  private VirtualFile myComposerJson;
  /**
   * Recomputed from the config on every config change, and set again when a matching lock file is
   * created.
   */
  private VirtualFile myComposerLock;

  private final List<ComposerConfigFileListener> myConfigFilesListeners;

  public ComposerConfigFileChangesTracker(@NotNull Project project) {
    // Each notification goes to these three services, always in this order.
    myConfigFilesListeners = ContainerUtil.newArrayList(
      ComposerInstalledPackagesService.getInstance(project),
      ComposerUpdateAvailabilityService.getInstance(project),
      ComposerInstallNotifier.getInstance(project)
    );

    myComposerJsonListener = new VirtualFileListener() {
      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        // Deletion passes null, so the tracker drops the config and unregisters both listeners
        // before the services are told.
        handleChange(event, null);
      }

      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        handleChange(event, event.getFile());
      }

      private void handleChange(@NotNull VirtualFileEvent event, @Nullable VirtualFile newConfig) {
        VirtualFile file = event.getFile();
        // The listener receives every local file event, so only events for the tracked config are
        // handled.
        if (Objects.equals(myComposerJson, file)) {
          handleComposerJsonChange(newConfig);
          notifyComposerJsonListeners();
        }
      }
    };

    myComposerLockListener = new VirtualFileListener() {
      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        if (Objects.equals(myComposerLock, event.getFile())) {
          // The listener stays registered, so a lock file created again is still seen.
          notifyComposerLockListeners();
        }
      }

      @Override
      public void fileCreated(@NotNull VirtualFileEvent event) {
        // A lock file created next to the tracked config (e.g. by a new install) is tracked from now on.
        if (myComposerJson != null && event.getFile().equals(ComposerConfigUtils.findLockFile(myComposerJson))) {
          myComposerLock = event.getFile();
          notifyComposerLockListeners();
        }
      }

      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        if (Objects.equals(myComposerLock, event.getFile())) {
          notifyComposerLockListeners();
        }
      }
    };

    ComposerDataService dataService = ComposerDataService.getInstance(project);
    dataService.addSynchronizationInitListener(
      newSyncState -> {
        // Only the switch to SYNCHRONIZE is handled. Passing the current config re-resolves the
        // lock file without changing listener registration.
        if (newSyncState == ComposerDataService.SynchronizationState.SYNCHRONIZE) {
          handleComposerJsonChange(myComposerJson);
          notifyInitializationListeners();
        }
      }
    );

    dataService.addConfigListener(
      new ComposerConfigListener() {
        @Override
        public void configPathOrLibraryStatusChanged(boolean oldStatus, boolean newStatus) {
          VirtualFile newConfig = dataService.getCurrentConfigFile();
          // An unchanged config, including null to null, leaves nothing to re-track or announce.
          if (Objects.equals(newConfig, myComposerJson)) {
            return;
          }
          handleComposerJsonChange(newConfig);
          notifyInitializationListeners();
        }
      }
    );

    StartupManager.getInstance(project).runWhenProjectIsInitialized(
      () -> {
        // This is the first config lookup, and nothing is tracked before the project is
        // initialized.
        handleComposerJsonChange(dataService.getCurrentConfigFile());
        notifyInitializationListeners();
      }
    );
  }


  private void handleComposerJsonChange(@Nullable VirtualFile newConfig) {
    // Example: null to A adds both listeners, A to B keeps them, and B to null removes both, so
    // each listener is registered at most once.
    if (myComposerJson == null && newConfig != null) {
      LocalFileSystem.getInstance().addVirtualFileListener(myComposerJsonListener);
      LocalFileSystem.getInstance().addVirtualFileListener(myComposerLockListener);
    }
    else if (myComposerJson != null && newConfig == null) {
      LocalFileSystem.getInstance().removeVirtualFileListener(myComposerJsonListener);
      LocalFileSystem.getInstance().removeVirtualFileListener(myComposerLockListener);
    }
    myComposerJson = newConfig;
    // The lock file follows the config, so switching configs also retargets lock tracking.
    myComposerLock = ComposerConfigUtils.findLockFile(myComposerJson);
  }

  private void notifyInitializationListeners() {
    for (ComposerConfigFileListener listener : myConfigFilesListeners) {
      listener.composerConfigInitialized();
    }
  }

  private void notifyComposerJsonListeners() {
    for (ComposerConfigFileListener listener : myConfigFilesListeners) {
      listener.composerJsonChanged();
    }
  }

  private void notifyComposerLockListeners() {
    for (ComposerConfigFileListener listener : myConfigFilesListeners) {
      listener.composerLockChanged();
    }
  }


  @Override
  public void dispose() {
    // Removes both listeners whether or not a config is currently tracked.
    LocalFileSystem.getInstance().removeVirtualFileListener(myComposerLockListener);
    LocalFileSystem.getInstance().removeVirtualFileListener(myComposerJsonListener);
  }

  public static ComposerConfigFileChangesTracker getInstance(@NotNull Project project) {
    // One tracker per project, taken from the project's service container.
    return project.getService(ComposerConfigFileChangesTracker.class);
  }
}

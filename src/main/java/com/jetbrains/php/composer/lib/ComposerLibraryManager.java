/*
 * Keeps a project's PHP include paths and its modules' excluded folders in step with the Composer
 * vendor directory named in composer.json. A startup activity reads the config, vendor and bin
 * locations once the project is initialized, migrates roots of an older vendors library, and
 * listens for changes to the default stubs path. A config listener and a file-system listener then
 * route changes to the same reset step, which either removes every old package or compares the old
 * and new package sets. Include-path and exclusion changes run as Runnables on the UI thread, or
 * inline when headless, and their popups are batched by an alarm. The config file, vendor path and
 * vendor and bin directories are mutable fields that every handler reads and rewrites.
 */
package com.jetbrains.php.composer.lib;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryUtil;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigListener;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerDetectionManager;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.actions.log.ComposerLogService;
import com.jetbrains.php.composer.actions.update.ComposerConfigFileChangesTracker;
import com.jetbrains.php.composer.configData.ComposerJsonConfigService;
import com.jetbrains.php.composer.json.ComposerInstallNotifier;
import com.jetbrains.php.config.PhpRuntimeConfiguration;
import com.jetbrains.php.config.library.PhpAdditionalLibraryManager;
import com.jetbrains.php.config.library.PhpIncludePathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project service and Disposable; the file-system listener callbacks do nothing until a config
 * file has been resolved into myConfig.
 */
public final class ComposerLibraryManager implements VirtualFileListener, Disposable {
  private static final Logger LOG = Logger.getInstance(ComposerLibraryManager.class);
  /**
   * A vendor child with this name counts as one package itself, while every other vendor child is
   * scanned for package directories one level down (see getPackages and isRootToAdd).
   */
  @NonNls
  private static final String COMPOSER_VENDORS_SUBDIRECTORY_NAME = "composer";

  private final Project myProject;
  private final @NotNull Alarm myNotificationAlarm;
  /**
   * Ordered by message text, then by settings id, so a repeated message with the same settings
   * collapses into one entry; a null pair or null settings compares with a null id.
   */
  private final Set<Pair<String, ComposerLogMessageBuilder.Settings>> myNotifications = new TreeSet<>((o1, o2) ->
                                                           StringUtil.comparePairs(Pair.getFirst(o1), o1 != null && o1.second != null ? o1.second.getId() : null, Pair.getFirst(o2), o2 != null && o2.second != null ? o2.second.getId() : null, false));
  /**
   * Guards myNotifications and the alarm rescheduling, since notifications are added by the
   * appliers and drained by the alarm callback.
   */
  private final Object myNotificationsLock = new Object();

  // paths to main composer files
  private VirtualFile myConfig;
  /**
   * Kept even while myVendorDir is null, so the directory can be looked up again once it appears
   * on disk (refreshVendorDir, resetLibsIfNeeded).
   */
  private String myVendorRelativePath;
  /**
   * Null when there is no config, the config cannot be parsed, it has no vendor entry or the
   * directory is not found.
   */
  private VirtualFile myVendorDir;
  /**
   * Resolved relative to the config's directory and only when the vendor directory was found;
   * getPackages skips it.
   */
  private VirtualFile myBinDir;

  public static ComposerLibraryManager getInstance(@NotNull Project project) {
    return project.getService(ComposerLibraryManager.class);
  }

  /**
   * The config listener forwards the old and new library-update flags with no extra packages; the
   * alarm is created with this as parent, so it is disposed together with the manager.
   */
  private ComposerLibraryManager(@NotNull Project project) {
    myProject = project;
    ComposerDataService.getInstance(project).addConfigListener(new ComposerConfigListener() {
      @Override
      public void configPathOrLibraryStatusChanged(boolean oldValue, boolean newValue) {
        reloadLibraries(false, Collections.emptySet(), oldValue, newValue);
      }
    });
    myNotificationAlarm = new Alarm(this);
  }

  private void onProjectOpening() {
    // The default project has no vendor directory to track.
    if (myProject == null || myProject.isDefault()) return;
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> {
      // The project can be closed before the deferred task runs.
      if (myProject.isDisposed()) return;
      // try to find old vendor libs
      final Set<VirtualFile> oldPackages = readOldLibraries(myProject);
      ComposerDataService dataService = ComposerDataService.getInstance(myProject);
      // start=true forces a reset even when nothing changed; the same flag is passed as old and
      // new, so only the keep-using or start-using branch can run, never the remove-all one.
      reloadLibraries(true, oldPackages, dataService.isUpdateLibrary(), dataService.isUpdateLibrary());
      ComposerDetectionManager.offerInitialization(myProject);
      ComposerInstallNotifier.getInstance(myProject).onProjectOpened();
      // Composer's stubs directory is kept out of the include paths unless it is the configured
      // default stubs path, so a change of that setting can require a reset.
      myProject.getMessageBus().connect().subscribe(PhpRuntimeConfiguration.DefaultStubsPathListener.TOPIC, (oldDefaultStubsPath, newDefaultStubsPath) -> {
        if (!isUpdatingLibrary()) {
          return;
        }
        VirtualFile stubsFileFromComposer = getStubsFileFromComposer();
        if (stubsFileFromComposer == null) {
          return;
        }

        LocalFileSystem fileSystem = LocalFileSystem.getInstance();
        VirtualFile previous = StringUtil.isEmpty(oldDefaultStubsPath) ? null : fileSystem.findFileByPath(oldDefaultStubsPath);
        VirtualFile newStubs = StringUtil.isEmpty(newDefaultStubsPath) ? null : fileSystem.findFileByPath(newDefaultStubsPath);
        // Example: old path empty and new path set to vendor/jetbrains/phpstorm-stubs gives false
        // then true, so the reset re-applies packages and the stubs directory is now added as an
        // ordinary package.
        boolean wasConfiguredInPS = stubsFileFromComposer.equals(previous);
        boolean isNowConfiguredInPS = stubsFileFromComposer.equals(newStubs);

        // nothing to do if the stubs from composer were and still are configured (or unconfigured)
        if (wasConfiguredInPS == isNowConfiguredInPS) {
          return;
        }
        // Same vendor and bin as old and new with both flags true re-applies the current package
        // set through changePackages, where changeIncludePaths re-checks the stubs setting.
        resetLibrariesAndExcludedPaths(Collections.emptyList(), Collections.emptySet(), true, true, myVendorDir, myVendorDir, myBinDir, myBinDir);
      });
    });
    // initialize the related services
    ComposerJsonConfigService.getInstance(myProject);
    ComposerConfigFileChangesTracker.getInstance(myProject);
  }

  /**
   * Refreshes only when the vendor directory is unresolved but its location is known from the
   * config; the field is returned as it stands now, and is resolved again later by
   * resetLibsIfNeeded when the directory shows up.
   */
  @Nullable
  public VirtualFile refreshVendorDir(boolean lazy, @Nullable Runnable refreshFinishedRunnable) {
    // vendor dir was deleted and we have path in composer.json
    if (myVendorDir == null && myConfig != null && myVendorRelativePath != null) {
      // refresh just vendor dir (search from root is avoided)
      VirtualFile vendor = findVendorDir();
      ComposerUtils.refreshVendorDirectory(vendor, lazy, refreshFinishedRunnable);
    }
    return myVendorDir;
  }


  /**
   * Computes the vendor directory from the current config without changing any field.
   */
  public @Nullable VirtualFile findVendorDirForUpsource() {
    return findVendorDir();
  }

  @Nullable
  private VirtualFile findVendorDir() {
    return ComposerUtils.findVendorDir(myConfig, myVendorRelativePath);
  }

  /**
   * @return if some/real/path/to/vendor dir exists. Checks only if path is exists on disk, not in IDE
   */
  public boolean vendorDirExists() {
    // Example: config /p/composer.json with relative path "vendor" is checked as /p/vendor.
    if (myConfig == null || myVendorRelativePath == null) {
      return false;
    }
    VirtualFile configDir = myConfig.getParent();
    if (configDir == null) {
      return false;
    }
    File file = new File(configDir.getPath());
    File vendor = new File(file, myVendorRelativePath);
    return LocalFileSystem.getInstance().findFileByPath(vendor.getPath()) != null;
  }

  /**
   * Captures the old config, vendor and bin, rereads them from settings, switches the file
   * listener, and resets unless nothing relevant changed.
   */
  private void reloadLibraries(final boolean start, Set<VirtualFile> extraPackages, final boolean oldUseComposerLibraries,
                               boolean newUseComposerLibraries) {
    if (myProject == null || myProject.isDisposed()) return;
    // invoked after config change and on project opening
    ApplicationManager.getApplication().assertReadAccessAllowed();
    VirtualFile oldConfig = myConfig;
    final VirtualFile oldVendor = myVendorDir;
    final VirtualFile oldBin = myBinDir;
    reloadMainFiles();

    // for composer.json move
    if (oldConfig != null && myConfig == null) {
      // The listener is registered only while a config is known, and switched only on
      // null/non-null transitions so it is not added twice.
      LocalFileSystem.getInstance().removeVirtualFileListener(this);
    }
    else if (oldConfig == null && myConfig != null) {
      LocalFileSystem.getInstance().addVirtualFileListener(this);
    }
    // Example: not at startup, flag stays true, vendor and bin unchanged and no extra packages, so
    // there is nothing to do.
    if (!start && !changed(oldVendor, myVendorDir) && !changed(oldBin, myBinDir) && oldUseComposerLibraries == newUseComposerLibraries && extraPackages.isEmpty()) return;

    // A null deletion list means no deleted roots take part in this reset.
    resetLibrariesAndExcludedPaths(null, extraPackages, oldUseComposerLibraries, newUseComposerLibraries, oldVendor, myVendorDir, oldBin, myBinDir);
  }

  private void resetLibrariesAndExcludedPaths(Collection<VirtualFile> deleteFileEvents,
                                              Set<VirtualFile> extraPackages,
                                              boolean oldUseComposerLibraries,
                                              boolean newUseComposerLibraries,
                                              VirtualFile oldVendorDir, VirtualFile vendorDir, VirtualFile oldBinDir, VirtualFile binDir) {
    // Turned off: drop every old package from include paths and exclusions. Kept on: migrate extra
    // packages, then compare old and new. Turned on: compare with the "added" messages. Off both
    // times: nothing, and extraPackages are ignored.
    if (oldUseComposerLibraries && !newUseComposerLibraries) {
      removeAllPackagesWithInfo(oldVendorDir, oldBinDir);
    }
    else if (oldUseComposerLibraries) {
      addOldPackages(extraPackages);
      changePackages(deleteFileEvents, oldVendorDir, vendorDir, oldBinDir, binDir, false);
    }
    else if (newUseComposerLibraries) {
      changePackages(deleteFileEvents, oldVendorDir, vendorDir, oldBinDir, binDir, true);
    }
  }

  private void addOldPackages(Set<VirtualFile> packages) {
    // Legacy roots are only added; nothing is removed and the applier gets no message, so this
    // report is made at once instead of through the batched popup.
    if (packages.isEmpty()) {
      return;
    }

    changeIncludePaths(packages, Collections.emptySet(), null, null);
    ComposerLogService.getInstance(myProject).report(PhpBundle.message("framework.composer.packages.were.moved.to.0.php.include.paths.popup"), ComposerLogMessageBuilder.Settings.PHP);
  }

  /**
   * Old packages minus new ones are removed, new ones are added. Example: old {a/x, a/y}, new
   * {a/x, b/z} gives add {a/x, b/z} and remove {a/y}; a/x is not duplicated because
   * IncludePathApplier skips entries already present.
   */
  private void changePackages(Collection<VirtualFile> deleteFileEvents, VirtualFile oldVendorDir, VirtualFile vendorDir, VirtualFile oldBinDir, VirtualFile binDir,
                              boolean added) {
    // libs to remove from excluded and include paths
    Collection<VirtualFile> removePackages = new HashSet<>(getPackages(oldVendorDir, oldBinDir));
    // libs to add
    Collection<VirtualFile> addPackages = new HashSet<>(getPackages(vendorDir, binDir));
    // isAncestor with strict=false also matches a package that is itself the deleted root.
    List<VirtualFile> toRemove = deleteFileEvents == null || deleteFileEvents.isEmpty()
                                 ? null
                                 : ContainerUtil.filter(addPackages, file -> {
      for (VirtualFile toRemoveFile : deleteFileEvents) {
        if (VfsUtilCore.isAncestor(toRemoveFile, file, false)) {
          return true;
        }
      }
      return false;
    });
    if (toRemove != null) {
      addPackages.removeAll(toRemove);
    }
    // packages that are still present are not removed
    removePackages.removeAll(addPackages);

    String notifMsg = PhpBundle.message(added
                                        ? "framework.composer.packages.were.added.0.php.include.paths.popup"
                                        : "framework.composer.packages.were.changed.0.php.include.paths.popup");
    changeIncludePaths(addPackages, removePackages, deleteFileEvents, notifMsg);

    // Module lookup order: the vendor directory's module, the first deleted file's module, the
    // config's module, then the primary module; with none found, exclusions are left unchanged.
    Module module = null;
    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(myProject).getFileIndex();
    if (myConfig != null && vendorDir != null && vendorDir.isValid()) {
      module = fileIndex.getModuleForFile(vendorDir);
    }
    if (module == null && myConfig != null && deleteFileEvents != null && !deleteFileEvents.isEmpty()) {
      module = fileIndex.getModuleForFile(deleteFileEvents.iterator().next());
    }
    if (module == null && myConfig != null && myConfig.isValid()) {
      module = fileIndex.getModuleForFile(myConfig);
    }
    if (module == null) {
      module = ModuleAttachProcessor.getPrimaryModule(myProject);
    }
    if (module != null) {
      final String excludeNotifMsg = PhpBundle.message(added
                                                       ? "framework.composer.packages.were.added.0.excluded.folders.popup"
                                                       : "framework.composer.packages.were.changed.0.excluded.folders.popup");
      changeExcludedFolders(module, addPackages, removePackages, deleteFileEvents, excludeNotifMsg);
    }
  }

  /**
   * Takes every package under the old vendor directory out of the include paths and back into the
   * project.
   */
  private void removeAllPackagesWithInfo(VirtualFile oldVendorDir, VirtualFile oldBinDir) {
    Collection<VirtualFile> packages = getPackages(oldVendorDir, oldBinDir);
    if (packages.isEmpty()) {
      return;
    }
    String message = PhpBundle.message("framework.composer.packages.were.removed.0.php.include.paths.popup");
    changeIncludePaths(Collections.emptyList(), packages, null, message);

    Module module = null;
    if (myConfig != null && oldVendorDir != null) {
      module = ProjectRootManager.getInstance(myProject).getFileIndex().getModuleForFile(oldVendorDir);
    }
    // The primary-module fallback applies only in unit-test mode; otherwise an unresolved module
    // leaves the exclusions as they are.
    if ((module == null && ApplicationManager.getApplication().isUnitTestMode())) {
      module = ModuleAttachProcessor.getPrimaryModule(myProject);
    }
    if (module != null) {
      String excludeMessage = PhpBundle.message("framework.composer.packages.were.removed.0.excluded.folders.popup");
      // The packages are passed as the back-to-project set, so their exclude folders are removed.
      changeExcludedFolders(module, Collections.emptyList(), packages, Collections.emptySet(), excludeMessage);
    }
  }

  /**
   * Debounces popups: each call cancels the pending request and schedules a new one 3000 ms later.
   * Example: messages at 0 s and 2 s are both shown once at 5 s.
   */
  private void notifyWithPopupAndLinks(final String message, final ComposerLogMessageBuilder.Settings settings) {
    synchronized (myNotificationsLock) {
      myNotifications.add(Pair.create(message, settings));
      myNotificationAlarm.cancelAllRequests();
      myNotificationAlarm.addRequest(() -> showNotifications(), 3000);
    }
  }

  /**
   * Drains the set under the same lock, reporting each message with its settings, then clears it.
   */
  private void showNotifications() {
    synchronized (myNotificationsLock) {
      if (myNotifications.isEmpty()) {
        return;
      }
      for (final Pair<String, ComposerLogMessageBuilder.Settings> notification : myNotifications) {
        ComposerLogService.getInstance(myProject).report(notification.first, notification.second);
      }
      myNotifications.clear();
    }
  }

  /**
   * When Composer's stubs directory is not the configured default stubs path, it is filtered out
   * of the additions and added to the removals; nothing is filtered when there is nothing to add.
   */
  private void changeIncludePaths(Collection<VirtualFile> toAdd, Collection<VirtualFile> toRemove,
                                  @Nullable final Collection<VirtualFile> currentDeleted, final String message) {
    if (!toAdd.isEmpty()) {
      VirtualFile jarFile = getStubsFileFromComposer();
      if (jarFile != null && !isConfiguredAsCustomStubsForPS(jarFile)) {
        toAdd = ContainerUtil.filter(toAdd, file -> !jarFile.equals(file));
        // Copied because callers may pass immutable empty collections.
        toRemove = new ArrayList<>(toRemove);
        toRemove.add(jarFile);
      }
    }
    final IncludePathApplier applier = new IncludePathApplier(toAdd, toRemove, currentDeleted, message);
    invokeLater(applier);
  }

  /**
   * Headless runs execute inline on the caller; otherwise the work is queued non-modal and dropped
   * once the alarm, disposed with this manager, is disposed.
   */
  private void invokeLater(Runnable invokeRunnable) {
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      invokeRunnable.run();
    }
    else {
      ApplicationManager.getApplication()
        .invokeLater(invokeRunnable, ModalityState.NON_MODAL, __ -> Disposer.isDisposed(myNotificationAlarm));
    }
  }

  /**
   * Resolves the default stubs path setting and compares it to the given directory; an empty
   * setting means not configured.
   */
  private boolean isConfiguredAsCustomStubsForPS(@NotNull VirtualFile jarFile) {
    PhpRuntimeConfiguration instance = PhpRuntimeConfiguration.getInstance(myProject);
    String path = instance.getDefaultStubsPath();
    if (StringUtil.isEmpty(path)) {
      return false;
    }

    VirtualFile previous = LocalFileSystem.getInstance().findFileByPath(path);
    return jarFile.equals(previous);
  }

  @Nullable
  private VirtualFile getStubsFileFromComposer() {
    if (myVendorDir == null) {
      return null;
    }
    VirtualFile jetbrains = myVendorDir.findChild("jetbrains");
    if (jetbrains != null && jetbrains.isDirectory()) {
      return jetbrains.findChild("phpstorm-stubs");
    }
    return null;
  }

  /**
   * Built on the calling thread and run later, so the file sets are those computed at reset time.
   */
  private final class IncludePathApplier implements Runnable {
    private final Collection<VirtualFile> myFilesToAdd;
    private final Collection<VirtualFile> myFilesToRemove;
    @Nullable private final Set<VirtualFile> myDeletedFilesToRemove;
    private final String myNotificationMessage;

    private IncludePathApplier(final Collection<VirtualFile> filesToAdd, final Collection<VirtualFile> filesToRemove,
                               @Nullable final Collection<VirtualFile> deletedFilesToRemove,
                               final String notificationMessage) {
      // Copied because run() removes entries that are already in the include path.
      myFilesToAdd = new ArrayList<>(filesToAdd);
      myFilesToRemove = filesToRemove;
      // A null deletion list becomes an empty set.
      myDeletedFilesToRemove = deletedFilesToRemove == null ? Collections.emptySet() : new HashSet<>(deletedFilesToRemove);
      myNotificationMessage = notificationMessage;
    }

    @Override
    public void run() {
      final PhpIncludePathManager facade = PhpIncludePathManager.getInstance(myProject);
      final List<String> currentIncludePath = facade.getIncludePath();

      final LocalFileSystem fileSystem = LocalFileSystem.getInstance();
      List<String> include = new ArrayList<>();
      boolean modified = false;

      // Walks the current include path in order. A resolvable entry is dropped if it is in the
      // remove set, otherwise kept and taken off the add list. An unresolvable entry is dropped
      // only when it lies at or under a deleted root.
      outer: for (String s : currentIncludePath) {
        final VirtualFile vf = fileSystem.findFileByPath(s);
        if (vf != null) {
          if (myFilesToRemove.contains(vf)) {
            modified = true;
          }
          else {
            myFilesToAdd.remove(vf);
            include.add(s);
          }
        }
        else {
          // deleted dir or file was included
          if (myDeletedFilesToRemove != null && ! myDeletedFilesToRemove.isEmpty()) {
            for (VirtualFile root : myDeletedFilesToRemove) {
              if (VfsUtilCore.isEqualOrAncestor(root.getPath(), s)) {
                modified = true;
                // Skips the include.add below, so the entry under the deleted root is dropped.
                continue outer;
              }
            }
          }
          include.add(s);
        }
      }

      // Example: current ["/p/vendor/a/x", "/gone/lib"], add {a/x, b/z}, nothing removed or
      // deleted, gives ["/p/vendor/a/x", "/gone/lib", "/p/vendor/b/z"], with modified set because
      // b/z is new.
      if (!myFilesToAdd.isEmpty()) {
        modified = true;
        for (VirtualFile vf : myFilesToAdd) {
          include.add(vf.getPath());
        }
      }
      // The include path is written and a popup queued only when an entry was dropped or appended.
      if (modified) {
        LOG.info("Updated composer include paths. Add " + myFilesToAdd + ",\nremove " + myFilesToRemove + ",\ndeleted files " + myDeletedFilesToRemove);
        facade.setIncludePath(include);

        if (myNotificationMessage != null) {
          notifyWithPopupAndLinks(myNotificationMessage, ComposerLogMessageBuilder.Settings.PHP);
        }
      }
    }
  }

  /**
   * Holds the given collections by reference; exclude folders are added to and removed from the
   * module's content entries, and the result is committed in a single write action.
   */
  private final class ExcludedDirectoriesApplier implements Runnable {
    private final Module myModule;
    private final Collection<VirtualFile> myExclude;
    private final Collection<VirtualFile> myBackToProject;
    private final Collection<VirtualFile> myDeletedFiles;
    private final String myNotificationMessage;

    private ExcludedDirectoriesApplier(Module module, final Collection<VirtualFile> exclude, final Collection<VirtualFile> inProject,
                                       final Collection<VirtualFile> deletedFiles, final String message) {
      myModule = module;
      myExclude = exclude;
      myBackToProject = inProject;
      myDeletedFiles = deletedFiles;
      myNotificationMessage = message;
    }

    @Override
    public void run() {
      // The module can be disposed between scheduling and running.
      if (!myModule.isDisposed()) {
        ModifiableRootModel rootModel = ModuleRootManager.getInstance(myModule).getModifiableModel();
        final ContentEntry[] contentEntries = rootModel.getContentEntries();
        // Without content entries there is nowhere to exclude, and the modifiable model must still
        // be released.
        if (contentEntries.length == 0) {
          rootModel.dispose(); // release the unused model
          return;
        }
        boolean modifiedContentEntries = false;
        final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(myModule.getProject()).getFileIndex();
        VirtualFile[] excluded;

        // Only directories in this module are excluded, under a content entry whose root is equal
        // to or above them; the loop stops after the first entry that adds the folder, and an
        // entry that already excludes it does not stop the search.
        for (VirtualFile vf : myExclude) {
          final Module moduleForFile = fileIndex.getModuleForFile(vf);
          if (myModule.equals(moduleForFile)) {
            final String vfUrl = vf.getUrl();
            final String vfPath = VfsUtilCore.urlToPath(vfUrl);
            for (ContentEntry contentEntry : contentEntries) {
              final String root = VfsUtilCore.urlToPath(contentEntry.getUrl());
              if (FileUtil.isAncestor(root, vfPath, false)) {
                excluded = contentEntry.getExcludeFolderFiles();
                boolean alreadyExcluded = false;
                for (VirtualFile excluded1 : excluded) {
                  if (excluded1.equals(vf)) {
                    alreadyExcluded = true;
                    break;
                  }
                }
                if (!alreadyExcluded) {
                  contentEntry.addExcludeFolder(vfUrl);
                  modifiedContentEntries = true;
                  break;
                }
              }
            }
          }
        }
        List<String> excludeUrls;
        // Removed from every content entry by URL, since the same folder may be listed in more
        // than one.
        for (VirtualFile vf : myBackToProject) {
          for (ContentEntry contentEntry : contentEntries) {
            final boolean removed = contentEntry.removeExcludeFolder(vf.getUrl());
            if (removed) {
              modifiedContentEntries = true;
            }
          }
        }
        // Removes any exclude URL equal to or under a deleted file's URL, which covers exclusions
        // whose directory no longer resolves.
        if (myDeletedFiles != null && !myDeletedFiles.isEmpty()) {
          for (VirtualFile df : myDeletedFiles) {
            String dfUrl = df.getUrl();
            for (ContentEntry contentEntry : contentEntries) {
              excludeUrls = contentEntry.getExcludeFolderUrls();
              for (String excludeUrl : excludeUrls) {
                if (VfsUtilCore.isEqualOrAncestor(dfUrl, excludeUrl)) {
                  final boolean removed = contentEntry.removeExcludeFolder(excludeUrl);
                  if (removed) {
                    modifiedContentEntries = true;
                  }
                }
              }
            }
          }
        }
        // Every path ends in either commit or dispose of the modifiable model; the popup is queued
        // only after a commit.
        if (modifiedContentEntries) {
          ApplicationManager.getApplication().runWriteAction(() -> rootModel.commit());
          if (myNotificationMessage != null) {
            notifyWithPopupAndLinks(myNotificationMessage, ComposerLogMessageBuilder.Settings.DIRECTORIES);
          }
        }
        else {
          rootModel.dispose();
        }
      }
    }
  }

  /**
   * Returns package directories two levels deep. Example: vendor holding composer/,
   * symfony/console/, symfony/yaml/, bin/ (the bin dir) and autoload.php gives composer,
   * symfony/console and symfony/yaml. A missing vendor directory gives an empty list.
   */
  private static Collection<VirtualFile> getPackages(@Nullable VirtualFile vendor, @Nullable VirtualFile binDir) {
    final Collection<VirtualFile> result = new ArrayList<>();
    if (vendor != null && vendor.exists()) {
      for (VirtualFile vf : vendor.getChildren()) {
        if (vf.isDirectory() && !vf.equals(binDir)) {
          if (COMPOSER_VENDORS_SUBDIRECTORY_NAME.equals(vf.getName())) {
            result.add(vf);
          }
          else {
            for (VirtualFile child : vf.getChildren()) {
              if (child.isDirectory()) {
                result.add(child);
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Rereads the config path from settings; an empty path leaves myConfig null, which clears the
   * vendor and bin fields too.
   */
  private void reloadMainFiles() {
    myConfig = null;
    final String configPath = ComposerDataService.getInstance(myProject).getConfigPath();
    if (!StringUtil.isEmpty(configPath)) {
      myConfig = LocalFileSystem.getInstance().refreshAndFindFileByPath(configPath);
    }
    reloadComposerDirs();
  }

  private void reloadComposerDirs() {
    // Cleared first so that values from an earlier config never survive a missing or unparseable
    // one.
    myVendorRelativePath = null;
    myVendorDir = null;
    myBinDir = null;
    if (myConfig == null || !myConfig.exists() || myConfig.isDirectory()) {
      return;
    }
    // vendor and bin dirs are read from composer.json, relative to its directory
    Pair<String, String> dirs = ComposerConfigUtils.getVendorAndBinDirs(myConfig);
    // All three fields stay null for a config that cannot be parsed.
    if (dirs == null) { // invalid config
      return;
    }
    final String vendor = dirs.first;
    if (!StringUtil.isEmpty(vendor)) {
      myVendorRelativePath = vendor;
      myVendorDir = findVendorDir();
    }
    final String bin = dirs.second;
    // The bin path is relative to the config's directory, not the vendor directory, and is looked
    // up only when a vendor directory exists.
    if (myVendorDir != null && bin != null) {
      myBinDir = VfsUtil.findRelativeFile(myConfig.getParent(), bin);
    }
  }

  /**
   * toExclude becomes new exclude folders, and toInclude is taken out of the exclude lists.
   */
  private void changeExcludedFolders(final Module module, Collection<VirtualFile> toExclude, Collection<VirtualFile> toInclude,
                                     Collection<VirtualFile> deletedFiles, final String message) {
    final ExcludedDirectoriesApplier applier = new ExcludedDirectoriesApplier(module, toExclude, toInclude, deletedFiles, message);
    invokeLater(applier);
  }

  @Override
  public void dispose() {
    LocalFileSystem.getInstance().removeVirtualFileListener(this);
    myNotificationAlarm.cancelAllRequests();
  }

  @Override
  public void contentsChanged(@NotNull VirtualFileEvent event) {
    // Only edits to the tracked config file itself matter here.
    if (myConfig != null && myConfig.equals(event.getFile())) {
      configContentChanged();
    }
  }

  /**
   * Rereads only the vendor and bin directories, keeping the config path and the library flag, and
   * resets only when either directory changed.
   */
  private void configContentChanged() {
    if (myProject == null || myProject.isDisposed()) return;
    VirtualFile oldVendor = myVendorDir;
    VirtualFile oldBin = myBinDir;
    reloadComposerDirs();
    if (changed(oldVendor, myVendorDir) ||  changed(oldBin, myBinDir)) {
      boolean enabled = ComposerDataService.getInstance(myProject).isUpdateLibrary();
      resetLibrariesAndExcludedPaths(null, Collections.emptySet(), enabled, enabled, oldVendor, myVendorDir, oldBin, myBinDir);
    }
  }

  /**
   * Null-aware comparison: both null gives false, null then non-null gives true, otherwise it is
   * the negation of equals.
   */
  private static boolean changed(VirtualFile oldDir, VirtualFile newDir) {
    if (oldDir == null) {
      return newDir != null;
    }
    return ! oldDir.equals(newDir);
  }

  @Override
  public void fileCreated(@NotNull VirtualFileEvent event) {
    // Creation passes no deleted roots.
    resetLibsIfNeeded(event.getFile(), false);
  }

  /**
   * Rereads the config if it became invalid, and resolves the vendor directory if it was missing
   * (for example, just created). It then reacts only to directory events on the vendor directory,
   * its children or its grandchildren.
   */
  private void resetLibsIfNeeded(VirtualFile file, final boolean isDelStatusChange) {
    if (myProject == null || myProject.isDisposed() || myConfig == null) return;
    if (! myConfig.isValid()) {
      reloadMainFiles();
      if (myConfig == null) {
        return;
      }
    }
    if (myVendorDir == null) {
      if (! StringUtil.isEmpty(myVendorRelativePath)) {
        myVendorDir = VfsUtil.findRelativeFile(myConfig.getParent(), myVendorRelativePath);
      }
      if (myVendorDir == null) {
        return;
      }
    }
    if (! file.isDirectory()) return;
    // event is fired during any new dir creation inside vendor
    VirtualFile parent = file.getParent();
    if (parent == null) {
      return;
    }

    // Example: creating vendor/acme/lib matches through the grandparent check, creating
    // vendor/acme through the parent check, and deleting vendor itself through the last check.
    if (myVendorDir.equals(parent) || myVendorDir.equals(parent.getParent()) || myVendorDir.equals(file)) {
      // new or removed vendor?
      if (!myVendorDir.exists()) {
        // When the vendor directory itself is gone, the package sets come out empty, so only the
        // deleted root drives removal of include paths and exclusions under it.
        myVendorDir = null;
      }
      if (myBinDir != null && ! myBinDir.exists()) {
        myBinDir = null;
      }
      // A deletion is passed as a deleted root, so include paths and exclude URLs at or under it
      // are dropped.
      Collection<VirtualFile> currentDeleted = isDelStatusChange ? Collections.singleton(file) : Collections.emptyList();
      boolean enabled = ComposerDataService.getInstance(myProject).isUpdateLibrary();
      // Old and new directories are the same, so the comparison removes nothing by itself; current
      // packages are re-added and entries under the deleted root are dropped.
      resetLibrariesAndExcludedPaths(currentDeleted, Collections.emptySet(), enabled, enabled, myVendorDir, myVendorDir, myBinDir, myBinDir);
    }
  }

  @Override
  public void fileDeleted(@NotNull VirtualFileEvent event) {
    resetLibsIfNeeded(event.getFile(), true);
  }

  @Override
  public void fileCopied(@NotNull VirtualFileCopyEvent event) {
  }

  /**
   * Besides collecting the source and class roots of the old vendors library in each module, it
   * deletes that library from the module.
   */
  private static Set<VirtualFile> readOldLibraries(@NotNull final Project project) {
    final Set<VirtualFile> result = new HashSet<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      Library library = LibraryUtil.findLibrary(module, getComposerVendorsLibraryName());

      if (library != null) {
        VirtualFile[] srcFiles = library.getFiles(OrderRootType.SOURCES);
        final VirtualFile[] compiledFiles = library.getFiles(OrderRootType.CLASSES);
        result.addAll(Arrays.asList(srcFiles));
        result.addAll(Arrays.asList(compiledFiles));
        PhpAdditionalLibraryManager.deleteLibrary(getComposerVendorsLibraryName(), module);
      }
    }
    return result;
  }

  /**
   * True for vendor/composer or any grandchild of the vendor directory, such as
   * vendor/symfony/console; it does not check that the root is a directory or skip the bin
   * directory.
   */
  public boolean isRootToAdd(final VirtualFile root) {
    if (root == null || myVendorDir == null) return false;
    final VirtualFile parent = root.getParent();
    if (COMPOSER_VENDORS_SUBDIRECTORY_NAME.equals(root.getName()) && myVendorDir.equals(parent)) {
      return true;
    }
    if (parent != null && myVendorDir.equals(parent.getParent())) {
      return true;
    }
    return false;
  }

  /**
   * Needs both the library-update setting and a resolved vendor directory.
   */
  public boolean isUpdatingLibrary() {
    return ComposerDataService.getInstance(myProject).isUpdateLibrary() && myVendorDir != null;
  }

  /**
   * Localized name of the old vendors library, used only to find and delete it in
   * readOldLibraries.
   */
  static String getComposerVendorsLibraryName() {
    return PhpBundle.message("framework.composer.vendors.library.name");
  }

  /**
   * Initializes composer library handling when a project is opened.
   */
  public static class ComposerStartupActivity implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
      // Dumb-aware so it runs during indexing; onProjectOpening defers its own work until the
      // project is initialized.
      getInstance(project).onProjectOpening();
    }
  }
}

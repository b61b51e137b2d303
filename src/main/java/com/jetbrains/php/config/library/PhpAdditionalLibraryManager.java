/*
 * Keeps a URL-sorted list of extra library roots for a project and reports to the platform when
 * that list changes. Subclasses supply the roots through collectRoots and a library name.
 * projectOpened subscribes to library-root and workspace-model events, and each such event calls
 * scheduleLibraryUpdate, which debounces the work on a pooled-thread alarm or, when headless, runs
 * it directly or through invokeLater. updateProjectLibrary waits out indexing, collects roots and
 * passes them to applyRootsChange, which swaps myRoots under ROOTS_WRITE_LOCK and fires
 * AdditionalLibraryRootsListener when the sorted list differs. Static helpers fire root changes
 * and remove module libraries by name.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsListener;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.roots.impl.OrderEntryUtil;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.SortedList;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.workspaceModel.ide.WorkspaceModelChangeListener;
import com.intellij.workspaceModel.ide.WorkspaceModelTopics;
import com.intellij.workspaceModel.ide.impl.legacyBridge.project.ProjectRootManagerBridge;
import com.intellij.workspaceModel.storage.EntityChange;
import com.intellij.workspaceModel.storage.VersionedStorageChange;
import com.intellij.workspaceModel.storage.WorkspaceEntity;
import com.intellij.workspaceModel.storage.bridgeEntities.api.ContentRootEntity;
import com.intellij.workspaceModel.storage.bridgeEntities.api.ModuleEntity;
import com.intellij.workspaceModel.storage.bridgeEntities.api.SourceRootEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.sequences.SequencesKt;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpAdditionalLibraryManager implements AdditionalLibraryRootsListener, Disposable {
  private final Logger LOG;
  /**
   * Orders roots by URL with case-sensitive comparison, so two lists holding the same roots always
   * end up in the same order.
   */
  private static final Comparator<VirtualFile> FILE_COMPARATOR = (o1, o2) -> StringUtil.compare(o1.getUrl(), o2.getUrl(), false);
  protected final Project myProject;
  private final Object ROOTS_WRITE_LOCK = new Object();
  /**
   * Assigned as a whole and never edited after it is published: writers build a new list under
   * ROOTS_WRITE_LOCK and assign it, and volatile lets getRoots read it without the lock.
   */
  private volatile List<VirtualFile> myRoots = new SortedList<>(FILE_COMPARATOR);
  /**
   * Time of the last real change, used only for the 10-second warning; because it starts at 0, the
   * first change never warns.
   */
  private long myLastRootsChangeTimestampMillis;
  private final Alarm myUpdateLibraryAlarm;
  /**
   * When true in a headless run, updates run on the calling thread and applyRootsChange does not
   * fire the library-changed event.
   */
  protected boolean myWorkSynchronouslyInHeadlessEnvironment;

  protected PhpAdditionalLibraryManager(@NotNull Project project, @NotNull final Logger logger) {
    myProject = project;
    LOG = logger;
    // The alarm has this manager as its parent disposable, and the message bus connection opened
    // in projectOpened has the alarm as its parent.
    myUpdateLibraryAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
  }

  public List<VirtualFile> getRoots() {
    // Wraps the list read at this moment; since later changes assign a new list instead of editing
    // this one, the view keeps showing these roots.
    List<VirtualFile> roots = Collections.unmodifiableList(myRoots);
    LOG.trace("myRoots " + roots);
    return roots;
  }

  public void projectOpened() {
    // The default project gets no subscriptions and no initial scan.
    if (myProject.isDefault()) {
      return;
    }
    MessageBusConnection connection = myProject.getMessageBus().connect(myUpdateLibraryAlarm);
    connection.subscribe(AdditionalLibraryRootsListener.TOPIC, this);
    // Any workspace change that touches a module, content root or source root triggers a rescan.
    WorkspaceModelTopics.getInstance(myProject).subscribeAfterModuleLoading(connection, new WorkspaceModelChangeListener() {
      @Override
      public void beforeChanged(@NotNull VersionedStorageChange event) {
      }

      @Override
      public void changed(@NotNull VersionedStorageChange event) {
        if (shouldUpdateOnEvent(event)) {
          scheduleLibraryUpdate();
        }
      }
    });

    // The first scan is put off until the project is initialized rather than run at once.
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> {
      LOG.trace("projectOpened()");
      scheduleLibraryUpdate();
    });
  }

  /**
   * Returns true at the first added, removed or replaced entity that is a module, source root or
   * content root; for a replacement only the new entity is checked, and any other change kind
   * throws. Example: an event whose only change replaces a ContentRootEntity returns true.
   */
  private static boolean shouldUpdateOnEvent(@NotNull VersionedStorageChange event) {
    for (EntityChange<?> change : SequencesKt.asIterable(event.getAllChanges())) {
      WorkspaceEntity entity;
      if (change instanceof EntityChange.Added) {
        entity = ((EntityChange.Added<?>)change).getEntity();
      }
      else if (change instanceof EntityChange.Removed) {
        entity = ((EntityChange.Removed<?>)change).getEntity();
      }
      else if (change instanceof EntityChange.Replaced) {
        entity = ((EntityChange.Replaced<?>)change).getNewEntity();
      }
      else {
        throw new IllegalStateException("Unexpected EntityChange " + change);
      }
      if (shouldUpdateForEntity(entity)) {
        return true;
      }
    }
    return false;
  }

  private static boolean shouldUpdateForEntity(@NotNull WorkspaceEntity entity) {
    if (entity instanceof ModuleEntity) {
      return true;
    }
    if (entity instanceof SourceRootEntity) {
      return true;
    }
    if (entity instanceof ContentRootEntity) {
      return true;
    }
    return false;
  }

  @Override
  public void libraryRootsChanged(@Nullable @Nls String presentableLibraryName,
                                  @NotNull Collection<? extends VirtualFile> oldRoots,
                                  @NotNull Collection<? extends VirtualFile> newRoots,
                                  @NotNull String libraryNameForDebug) {
    if (myProject.isDefault()) return; // ignore all
    LOG.trace("library roots changed for " + presentableLibraryName);
    // Every library-roots event, whichever library it names, reschedules a full rescan.
    scheduleLibraryUpdate();
  }

  @Override
  public void dispose() {
  }

  /**
   * In a UI session repeated calls collapse into one: cancelAllRequests drops any pending request,
   * so a single update runs 10 ms after the last call. Headless runs skip the alarm.
   */
  public void scheduleLibraryUpdate() {
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      if (myWorkSynchronouslyInHeadlessEnvironment) {
        updateProjectLibrary(null);
      } else {
        ApplicationManager.getApplication().invokeLater(() -> updateProjectLibrary(null));
      }
    } else {
      myUpdateLibraryAlarm.cancelAllRequests();
      myUpdateLibraryAlarm.addRequest(() -> updateProjectLibrary(null), 10);
    }
  }

  /**
   * When given, changed receives whether the roots differed; it stays untouched if the project is
   * disposed or indexing is in progress.
   */
  protected void updateProjectLibrary(@Nullable AtomicBoolean changed) {
    if (myProject.isDisposed()) {
      return;
    }

    // During indexing a UI session reschedules itself, retrying every 10 ms until indexing ends,
    // while a headless run drops the update.
    if (DumbService.getInstance(myProject).isDumb()) {
      if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
        scheduleLibraryUpdate();
      }
      return;
    }
    LOG.trace("updateProjectLibrary()");
    Collection<VirtualFile> roots = collectRoots();
    // Disposal is checked again because the project can be closed while collectRoots runs.
    if (myProject.isDisposed()) return;
    if (LOG.isTraceEnabled()) {
      StringBuilder stringBuilder = new StringBuilder("Found roots: ");
      for (VirtualFile root : roots) {
        stringBuilder.append(root.getPath()).append('\n');
      }
      LOG.trace(stringBuilder.toString());
    }
    // reset is true, so the old list is discarded and the result is just the collected roots plus
    // whatever addPatchedRoots adds.
    applyRootsChange(roots, true, false, changed);
  }

  /**
   * Builds the next root list and swaps it in. With reset the list starts empty; otherwise it
   * keeps the current roots, skipping invalid files when removeInvalid is set. Then
   * addPatchedRoots appends rootsToAdd. The comparison and the swap happen under the lock, while
   * the event is fired outside it.
   */
  private void applyRootsChange(@NotNull Collection<? extends VirtualFile> rootsToAdd,
                                final boolean reset,
                                final boolean removeInvalid,
                                @Nullable AtomicBoolean changed) {
    if (LOG.isTraceEnabled()) {
      StringBuilder sb = new StringBuilder("Applying change, reset ").append(reset).append(", removeInvalid ").append(removeInvalid)
        .append("\nTo add:\n");
      for (VirtualFile file : rootsToAdd) {
        sb.append(file.getPath()).append('\n');
      }
      LOG.trace(sb.toString());
    }

    if (myProject.isDisposed()) return;

    // Sorting by URL makes the comparison ignore the order in which roots arrive. Example:
    // collected [b, a] against current [a, b] compares equal, so nothing is fired.
    final List<VirtualFile> newRoots = new SortedList<>(FILE_COMPARATOR);
    Collection<VirtualFile> oldRoots;
    boolean isChanged;
    synchronized (ROOTS_WRITE_LOCK) {
      if (!reset) {
        for (VirtualFile file : myRoots) {
          if (removeInvalid && !file.isValid()) continue;
          LOG.trace("Retained " + file.getPath());
          newRoots.add(file);
        }
      }
      addPatchedRoots(rootsToAdd, newRoots);

      oldRoots = myRoots;
      isChanged = !myRoots.equals(newRoots);

      if (isChanged) {
        final long ts = System.currentTimeMillis();
        final long dt = ts - myLastRootsChangeTimestampMillis;
        // Two real changes within 10000 ms only log a warning with both lists, and the change
        // still goes ahead. Example: last change at 1000, now 5000, so dt is 4000 and a warning is
        // logged.
        if (dt < 10000) {
          LOG.warn("Frequent root change. Source " + getClass() + ", delta " + dt + ".\n" + getDescription(myRoots, newRoots));
        }
        myLastRootsChangeTimestampMillis = ts;

        myRoots = newRoots;
      }
    }
    LOG.trace("applyRootsChange(); isChanged " + isChanged);
    // The event is skipped only in headless runs with synchronous mode on; there, only the changed
    // flag reports the change.
    if (isChanged && (!ApplicationManager.getApplication().isHeadlessEnvironment() || !myWorkSynchronouslyInHeadlessEnvironment)) {
      fireLibraryChanged(myProject, getPresentableLibraryName(), newRoots, oldRoots);
    }
    if (changed != null) {
      changed.set(isChanged);
    }
  }

  @NotNull
  @Nls
  protected abstract String getPresentableLibraryName();

  /**
   * Builds the warning text: both lists, and when their sizes match, the first index whose entries
   * differ with the classes of both files, or a note that every pair was equal.
   */
  private static String getDescription(List<? extends VirtualFile> oldRoots, List<? extends VirtualFile> newRoots) {
    String rootList = "Old roots: " + oldRoots + "\nNew Roots: " + newRoots;
    if (oldRoots.size() != newRoots.size()) return rootList;
    for (int i = 0; i < oldRoots.size(); i++) {
      VirtualFile oldFile = oldRoots.get(i);
      VirtualFile newFile = newRoots.get(i);
      if (!oldFile.equals(newFile)) {
        return rootList + ".\n Nonequality index " + i + ". Classes: old " + oldFile.getClass() + ", new " + newFile.getClass();
      }
    }
    return rootList + ". But all files are equal 0_o";
  }

  /**
   * If you need to add project-specific roots, override this method. Called while holding the roots lock.
   *
   * @param rootsToAdd roots to add.
   * @param newRoots list that receives the roots.
   */
  protected void addPatchedRoots(@NotNull Collection<? extends VirtualFile> rootsToAdd,
                                 @NotNull List<? super VirtualFile> newRoots) {
    LOG.trace("Added " + rootsToAdd);

    newRoots.addAll(rootsToAdd);
  }

  /**
   * @deprecated use {@link PhpAdditionalLibraryManager#fireLibraryChanged(Project, String, Collection, Collection)}
   */
  @Deprecated(forRemoval = true)
  public static void fireLibraryChanged(@NotNull Project project) {
    ProjectRootManagerEx rootManager = ProjectRootManagerEx.getInstanceEx(project);
    // Unlike the newer overload, this returns silently when the bridge is already firing an event.
    if (rootManager instanceof ProjectRootManagerBridge && ((ProjectRootManagerBridge)rootManager).isFiringEvent()) return;
    final Runnable r = () -> WriteAction.run(() -> {
      rootManager.makeRootsChange(EmptyRunnable.getInstance(), false, true);
    });
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      r.run();
    }
    else {
      DumbService.getInstance(project).runWhenSmart(r);
    }
  }

  /**
   * Publishes the old and new roots through AdditionalLibraryRootsListener inside a write action,
   * passing the presentable name as the debug name too. Headless runs do this at once; otherwise
   * it waits for smart mode.
   */
  public static void fireLibraryChanged(@NotNull Project project,
                                        @NotNull @Nls String presentableLibraryName,
                                        @NotNull Collection<VirtualFile> newRoots,
                                        @NotNull Collection<VirtualFile> oldRoots
  ) {
    boolean isHeadless = ApplicationManager.getApplication().isHeadlessEnvironment();
    ProjectRootManagerEx rootManager = ProjectRootManagerEx.getInstanceEx(project);
    // An event fired while the bridge is already firing one is rejected only on the dispatch
    // thread or when headless; from other threads the check passes and the runnable is queued as
    // usual.
    if (rootManager instanceof ProjectRootManagerBridge firer && firer.isFiringEvent()) {
      if (isHeadless || ApplicationManager.getApplication().isDispatchThread()) {
        throw new IllegalStateException("ProjectRootManager is already firing event. " +
                                        "Don't invoke AdditionalLibraryRootsListener.fireAdditionalLibraryChanged from rootsChanged event.");
      }
    }
    final Runnable r = () -> WriteAction.run(() -> {
      AdditionalLibraryRootsListener.fireAdditionalLibraryChanged(project,
                                                                  presentableLibraryName,
                                                                  oldRoots,
                                                                  newRoots,
                                                                  presentableLibraryName);
    });
    if (isHeadless) {
      r.run();
    }
    else {
      DumbService.getInstance(project).runWhenSmart(r);
    }
  }

  /**
   * Adds one root, prunes invalid roots, or both, on top of the current list without a rescan, and
   * does nothing when neither is asked for. Example: fileToAdd null with removeInvalidFiles true
   * keeps only the valid current roots.
   */
  protected void modifyLibraries(@Nullable VirtualFile fileToAdd, boolean removeInvalidFiles) {
    if (myProject.isDisposed()) return;
    if (fileToAdd == null && !removeInvalidFiles) return;
    LOG.trace("Modifying libraries");
    Collection<VirtualFile> filesToAdd = fileToAdd == null ? Collections.emptyList() : Collections.singleton(fileToAdd);
    applyRootsChange(filesToAdd, false, removeInvalidFiles, null);
  }

  @NotNull
  protected abstract Collection<VirtualFile> collectRoots();

  /**
   * Runs on the event dispatch thread, at once if already there, and removes the named library
   * from every module of the project.
   */
  public static void deleteOldStyleLibrary(@NotNull final Project project, @NotNull final String libraryName) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
      if (project.isDisposed()) return;
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        deleteLibrary(libraryName, module);
      }
    });
  }

  /**
   * Looks the library up twice: once in the module's current libraries to return early, then in
   * the modifiable table inside the write action. If the second lookup finds nothing, the model is
   * disposed without a commit.
   */
  public static void deleteLibrary(@NotNull final String libraryName, @NotNull final Module module) {
    Library libraryToRemove = findLibraryByName(OrderEntryUtil.getModuleLibraries(ModuleRootManager.getInstance(module)), libraryName);
    if (libraryToRemove == null) return;
    ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
      ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
      LibraryTable.ModifiableModel phpLibrary = model.getModuleLibraryTable().getModifiableModel();
      Library library = findLibraryByName(Arrays.asList(phpLibrary.getLibraries()), libraryName);
      if (library == null) {
        model.dispose();
        return;
      }
      phpLibrary.removeLibrary(library);
      // The library table is committed before the root model that owns it.
      phpLibrary.commit();
      model.commit();
    });
  }

  @Nullable
  private static Library findLibraryByName(List<? extends Library> list, final String name) {
    // Returns the first library whose name equals name, or null; a library with a null name never
    // matches.
    return ContainerUtil.find(list, library -> name.equals(library.getName()));
  }
}

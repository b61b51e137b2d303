/*
 * Maintains the project's synthetic library of phar archives, minus a user-maintained set of
 * excluded phars. collectRoots finds phar-typed files through the index, and addPatchedRoots maps
 * each one to its phar-file-system counterpart; getPhars then subtracts the exclusion set from
 * those roots. The exclusion set is saved as paths in the workspace file and is rebuilt from the
 * phar file system on load. Two listeners registered in projectOpened carry exclusions over to
 * renamed, moved and copied phars and drop them on deletion. Writers copy the set under
 * EXCLUSION_WRITE_LOCK and publish the copy through a volatile field, so getPhars and isExcluded
 * read it without locking.
 */
package com.jetbrains.php.phar;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.config.library.PhpAdditionalLibraryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "ExcludedPharFiles", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class PharLibraryManager extends PhpAdditionalLibraryManager
  implements PersistentStateComponent<PharLibraryManager.State> {

  private static final Logger LOG = Logger.getInstance(PharLibraryManager.class);

  /**
   * The same name labels the library in change events, is passed to deleteOldStyleLibrary, and
   * names the synthetic library in PharLibraryRootProvider.
   */
  @NlsSafe public static final String PHAR_LIBRARY_NAME = "PHARS";
  /**
   * Serializes the copy, modify and publish steps on myExcludedFiles; without it, two writers
   * could each copy the same old set and one update would be lost.
   */
  private final Object EXCLUSION_WRITE_LOCK = new Object();
  /**
   * Only ever replaced, never mutated after it is published, so a reader holding an older
   * reference iterates a stable set. It holds phar-file-system files, the same kind
   * addPatchedRoots produces.
   */
  private volatile Set<VirtualFile> myExcludedFiles = new HashSet<>();

  public static PharLibraryManager getInstance(@NotNull Project project) {
    return project.getService(PharLibraryManager.class);
  }

  private PharLibraryManager(@NotNull Project project) {
    super(project, LOG);
  }

  /**
   * Returns the base roots unchanged when nothing is excluded; otherwise it copies them first, so
   * the list from getRoots is left untouched. Example: roots [a.phar, b.phar] with b.phar excluded
   * gives [a.phar].
   */
  public Collection<VirtualFile> getPhars() {
    List<VirtualFile> phars = getRoots();
    LOG.trace("myPhars " + phars);
    if (myExcludedFiles.isEmpty()) {
      return phars;
    }
    phars = new ArrayList<>(phars);
    phars.removeAll(myExcludedFiles);
    return phars;
  }

  @Override
  public void projectOpened() {
    // Both connections are tied to this component as their disposable. The first adapts bulk
    // events into per-file callbacks for renames, creations, moves and copies; the second reads
    // delete events straight from the bulk list.
    myProject.getMessageBus().connect(this).subscribe(VirtualFileManager.VFS_CHANGES, new BulkVirtualFileListenerAdapter(new MyLocalVirtualFileListener()));
    myProject.getMessageBus().connect(this).subscribe(VirtualFileManager.VFS_CHANGES, new PharFileDeletedListener());

    super.projectOpened();

    deleteOldStyleLibrary(myProject, PHAR_LIBRARY_NAME);
  }

  /**
   * Reports the flag that updateProjectLibrary sets through the AtomicBoolean out-parameter.
   */
  public boolean updateProjectLibraryForUpsource() {
    LOG.trace("updateProjectLibraryForUpsource");
    AtomicBoolean changed = new AtomicBoolean(false);
    updateProjectLibrary(changed);
    return changed.get();
  }

  @NotNull
  @Override
  protected Collection<VirtualFile> collectRoots() {
    DumbService dumbService = DumbService.getInstance(myProject);
    // FileTypeIndex cannot be queried while indexing is running, so the read action waits for
    // smart mode.
    Collection<VirtualFile> collection = dumbService.runReadActionInSmartMode(() -> {
      // The project can be disposed while waiting for smart mode; returning an empty list avoids
      // querying its index.
      if (myProject.isDisposed()) {
        return Collections.emptyList();
      }

      Collection<VirtualFile> files =
        FileTypeIndex.getFiles(PharFileType.INSTANCE, GlobalSearchScope.allScope(myProject));

      // keep only files that are not inside the phar file system
      final PharFileSystem pharFileSystem = PharFileSystem.getInstance();
      return ContainerUtil.filter(files, f -> f.getFileSystem() != pharFileSystem);
    });
    return collection;
  }

  /**
   * Converts each collected root to the file at the same path in the phar file system. Files
   * already in that file system pass through unchanged, and files that cannot be resolved are
   * dropped. Example: local /p/x.phar becomes the phar-file-system file for /p/x.phar, or nothing
   * if the refresh finds none.
   */
  @Override
  protected void addPatchedRoots(@NotNull Collection<? extends VirtualFile> rootsToAdd,
                                 @NotNull List<? super VirtualFile> newRoots) {
    PharFileSystem pharFileSystem = PharFileSystem.getInstance();
    for (VirtualFile file : rootsToAdd) {
      if (file.getFileSystem() != pharFileSystem) {
        file = pharFileSystem.refreshAndFindFileByPath(file.getPath());
      }
      if (file != null) {
        LOG.trace("Added " + file.getPath());
        newRoots.add(file);
      }
    }
  }

  /**
   * Returns null when the project is gone or the file is not a phar; otherwise it returns the
   * phar-file-system counterpart, which can itself be null. Callers must hold read access.
   */
  @Nullable
  private static VirtualFile getFile(VirtualFileEvent event, Project project) {
    if (project == null || project.isDisposed()) {
      return null;
    }
    ApplicationManager.getApplication().assertReadAccessAllowed();

    VirtualFile file = event.getFile();
    if (!PharFileType.isPhar(file)) {
      return null;
    }
    file = PharFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
    return file;
  }

  public boolean isExcluded(@NotNull VirtualFile pharFile) {
    return myExcludedFiles.contains(pharFile);
  }

  /**
   * Publishes a new exclusion set, then fires a library change carrying the phar lists from before
   * and after the update. Re-excluding a file that is already excluded leaves the set equal, but
   * the event still fires.
   */
  public void setExcluded(VirtualFile @NotNull [] pharFiles, boolean excluded) {
    if (LOG.isTraceEnabled()) {
      StringBuilder stringBuilder = new StringBuilder("SetExcluded ").append(excluded).append('\n');
      for (VirtualFile file : pharFiles) {
        stringBuilder.append(file.getPath()).append('\n');
      }
      LOG.trace(stringBuilder.toString());
    }

    // The old and new phar lists, minus exclusions, are read outside the lock so that the
    // library-changed event carries both states.
    final List<VirtualFile> oldRoots = new ArrayList<>(getPhars());
    synchronized (EXCLUSION_WRITE_LOCK) {
      final Set<VirtualFile> excludedFiles = new HashSet<VirtualFile>(myExcludedFiles);
      if (excluded) {
        ContainerUtil.addAll(excludedFiles, pharFiles);
      }
      else {
        ContainerUtil.removeAll(excludedFiles, pharFiles);
      }
      this.myExcludedFiles = excludedFiles;
    }
    // Read after the new set is published, so the list already reflects this change.
    final List<VirtualFile> newRoots = new ArrayList<>(getPhars());
    fireLibraryChanged(myProject, getPresentableLibraryName(), newRoots, oldRoots);
  }

  @Override
  @Nls
  @NotNull
  protected String getPresentableLibraryName() {
    return PHAR_LIBRARY_NAME;
  }

  /**
   * Reads the volatile field once, so the saved paths come from a single consistent set.
   */
  @Override
  public State getState() {
    return new State(myExcludedFiles);
  }

  /**
   * Resolves each saved path in the phar file system without refreshing. Paths that no longer
   * resolve are dropped, so they vanish from the stored state at the next save. The set is built
   * before taking the lock, so only the publish step is serialized.
   */
  @Override
  public void loadState(@NotNull State state) {
    Set<VirtualFile> excludedFiles = new HashSet<>();
    final PharFileSystem pharFileSystem = PharFileSystem.getInstance();
    for (String path : state.getPaths()) {
      final VirtualFile excludedPhar = pharFileSystem.findFileByPath(path);
      if (excludedPhar != null) {
        excludedFiles.add(excludedPhar);
      }
    }
    synchronized (EXCLUSION_WRITE_LOCK) {
      this.myExcludedFiles = excludedFiles;
    }
    if (LOG.isTraceEnabled()) {
      StringBuilder stringBuilder = new StringBuilder("Loaded state ").append('\n');
      for (VirtualFile file : myExcludedFiles) {
        stringBuilder.append(file.getPath()).append('\n');
      }
      LOG.trace(stringBuilder.toString());
    }
  }

  /**
   * Serialized form of the exclusions: a list of paths written as excludedPaths/path elements. The
   * XML serializer uses the no-argument constructor and setPaths when loading.
   */
  public static class State {
    private List<String> myPaths = new ArrayList<>();

    public State() {
    }

    public State(Collection<? extends VirtualFile> files) {
      for (VirtualFile file : files) {
        myPaths.add(file.getPath());
      }
    }

    @XCollection(propertyElementName = "excludedPaths", elementName = "path")
    public List<String> getPaths() {
      return myPaths;
    }

    public void setPaths(List<String> paths) {
      myPaths = paths;
    }
  }

  /**
   * Each handler resolves the local phar to its phar-file-system counterpart, because exclusions
   * are stored as such files. When an exclusion pointed at the file's old location, the new
   * location is excluded too.
   */
  private class MyLocalVirtualFileListener implements VirtualFileListener {

    @Override
    public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
      // Only renames change the path; other property changes are ignored.
      if (!VirtualFile.PROP_NAME.equals(event.getPropertyName())) {
        return;
      }
      VirtualFile file = event.getFile();
      if (!PharFileType.isPhar(file)) {
        return;
      }
      LOG.trace("Property changed on " + file.getPath());

      final VirtualFile realPharFile = PharFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
      if (realPharFile == null) {
        LOG.warn("Failed to find phar file on '" + file.getPath() + "'");
        return;
      }
      synchronized (EXCLUSION_WRITE_LOCK) {
        for (VirtualFile excludedFile : myExcludedFiles) {
          // A match means the exclusion named the file before the rename: same parent, old name.
          // The old entry stays in the set and only the new location is added. Example: excluded
          // /p/a.phar renamed to b.phar adds /p/b.phar.
          if (!matches(excludedFile, file.getParent(), (String)event.getOldValue())) {
            continue;
          }
          LOG.trace("Should exclude");
          Set<VirtualFile> excludedFiles = new HashSet<>(myExcludedFiles);
          excludedFiles.add(realPharFile);
          myExcludedFiles = excludedFiles;
          break;
        }
      }

      // Runs for every renamed phar, whether or not an exclusion matched.
      modifyLibraries(realPharFile, false);
    }

    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
      VirtualFile file = getFile(event, myProject);
      if (file == null) {
        return;
      }
      LOG.trace("FileCreated " + file.getPath());
      modifyLibraries(file, false);
    }

    @Override
    public void fileMoved(@NotNull VirtualFileMoveEvent event) {
      VirtualFile file = event.getFile();
      if (!PharFileType.isPhar(file)) {
        return;
      }
      VirtualFile realPharFile = PharFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
      if (realPharFile == null) {
        LOG.warn("Failed to find phar file on '" + file.getPath() + "'");
        return;
      }

      LOG.trace("FileMoved " + realPharFile.getPath());
      synchronized (EXCLUSION_WRITE_LOCK) {
        LOG.trace("OldParent path " + event.getOldParent().getPath());
        for (VirtualFile excludedFile : myExcludedFiles) {
          // For a move the name is unchanged, so matching uses the current name under the old
          // parent.
          if (!matches(excludedFile, event.getOldParent(), file.getName())) {
            continue;
          }
          LOG.trace("Should exclude");
          Set<VirtualFile> excludedFiles = new HashSet<>(myExcludedFiles);
          excludedFiles.add(realPharFile);
          myExcludedFiles = excludedFiles;
          break;
        }
      }
      modifyLibraries(file, false);
    }

    /**
     * Compares names first, then resolves the exclusion's path minus its last segment in the local
     * file system and compares that with the given parent. Example: exclusion /p/a.phar, name
     * a.phar and local parent /p gives true.
     */
    private boolean matches(VirtualFile pharFile, VirtualFile localParent, @NotNull String name) {
      if (!name.equals(pharFile.getName())) {
        return false;
      }
      String path = pharFile.getPath();
      String parentPath = PathUtil.getParentPath(path);

      VirtualFile localPharParent = LocalFileSystem.getInstance().refreshAndFindFileByPath(parentPath);
      boolean equals = localParent.equals(localPharParent);
      if (LOG.isTraceEnabled()) {
        LOG.trace("Matches phar " + pharFile.getPath() + ", local parent " + localParent.getPath() + ", name " + name + " " + equals);
      }
      return equals;
    }

    @Override
    public void fileCopied(@NotNull VirtualFileCopyEvent event) {
      VirtualFile file = event.getFile();
      if (!PharFileType.isPhar(file)) {
        return;
      }
      LOG.trace("FileCopied " + file.getPath());
      final PharFileSystem pharFileSystem = PharFileSystem.getInstance();
      final VirtualFile realPharFile = pharFileSystem.refreshAndFindFileByPath(file.getPath());
      if (realPharFile == null) {
        LOG.warn("Failed to find phar file on '" + file.getPath() + "'");
        return;
      }

      // A copy inherits its original's exclusion. If the original cannot be resolved, the copy is
      // left unexcluded.
      VirtualFile realOriginalPhar = pharFileSystem.refreshAndFindFileByPath(event.getOriginalFile().getPath());
      if (realOriginalPhar != null) {
        synchronized (EXCLUSION_WRITE_LOCK) {
          if (myExcludedFiles.contains(realOriginalPhar)) {
            LOG.trace("Should exclude");
            Set<VirtualFile> excludedFiles = new HashSet<>(myExcludedFiles);
            excludedFiles.add(realPharFile);
            myExcludedFiles = excludedFiles;
          }
        }
      }

      modifyLibraries(realPharFile, false);
    }
  }

  /**
   * Only files whose file system protocol is phar are handled, so a delete event for a local
   * archive file is skipped here.
   */
  private class PharFileDeletedListener implements VirtualFileListener, BulkFileListener {

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
      for (VFileEvent event : events) {
        if (event instanceof VFileDeleteEvent) {
          onFileDelete(((VFileDeleteEvent)event).getFile());
        }
      }
    }

    /**
     * Removing a file that is absent from the set leaves it unchanged; the library update after it
     * is requested with no specific file.
     */
    private void onFileDelete(@NotNull VirtualFile realPharFile) {
      if (!realPharFile.getFileSystem().getProtocol().equals("phar")) {
        return;
      }
      LOG.trace("FileDeleted in phar " + realPharFile.getPath());
      synchronized (EXCLUSION_WRITE_LOCK) {
        Set<VirtualFile> excludedFiles = new HashSet<>(myExcludedFiles);
        excludedFiles.remove(realPharFile);
        myExcludedFiles = excludedFiles;
      }
      modifyLibraries(null, true);
    }
  }


  /**
   * Dumb-aware, so it runs without waiting for indexing to finish; it triggers projectOpened,
   * which registers the listeners.
   */
  public static class PharStartupActivity implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
      PharLibraryManager.getInstance(project).projectOpened();
    }
  }
}

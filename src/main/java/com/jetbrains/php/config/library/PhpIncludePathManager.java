package com.jetbrains.php.config.library;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's include path: folders outside the project whose PHP code the project uses (libraries), kept in the
 * order the user gave.
 */
@State(name = "PhpIncludePathManager", storages = @Storage("php.xml"))
public class PhpIncludePathManager implements PersistentStateComponent<PhpIncludePathManager.IncludePathState> {
  private final @NotNull Project myProject;
  /**
   * Always replaced whole, never edited in place, so readers see either the old or the new path
   * list.
   */
  private volatile IncludePathState myState = new IncludePathState();
  /**
   * Null means the roots have to be found again on the next getRoots.
   */
  private volatile List<VirtualFile> myRoots;

  public static class IncludePathState {
    @XCollection(propertyElementName = "include_path", elementName = "path", valueAttributeName = "value")
    public List<String> includePath = new ArrayList<>();
  }

  /**
   * Computes the include path roots once the project is open, so later look-ups find them.
   */
  public static class IncludePathStartupActivity implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
      // Drops any cached roots, then builds them now from the loaded state.
      getInstance(project).scheduleLibraryUpdate();
      getInstance(project).getRoots();
    }
  }

  public PhpIncludePathManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PhpIncludePathManager getInstance(@NotNull Project project) {
    return project.getService(PhpIncludePathManager.class);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull List<String> getIncludePath() {
    // A read-only view of the current list. A later setIncludePath swaps the state, so this view
    // keeps the old paths.
    return Collections.unmodifiableList(myState.includePath);
  }

  public void setIncludePath(@NotNull List<String> includePath) {
    IncludePathState state = new IncludePathState();
    // Copied so later changes to the caller's list do not reach the stored state.
    state.includePath = new ArrayList<>(includePath);
    myState = state;
    scheduleLibraryUpdate();
  }

  /**
   * The include path folders that exist, in include path order.
   */
  public @NotNull List<VirtualFile> getRoots() {
    List<VirtualFile> roots = myRoots;
    // A folder missing now stays left out until scheduleLibraryUpdate clears the cache.
    if (roots == null) {
      roots = new ArrayList<>();
      for (String path : myState.includePath) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
        // Paths with no existing folder are skipped, so there can be fewer roots than paths.
        if (file != null && file.isValid()) {
          roots.add(file);
        }
      }
      // Read-only because the same list is handed to every caller until the cache is cleared.
      roots = Collections.unmodifiableList(roots);
      myRoots = roots;
    }
    return roots;
  }

  /**
   * The include path changed (or its folders may have): the roots are found again on the next look-up.
   */
  public void scheduleLibraryUpdate() {
    myRoots = null;
  }

  /**
   * True for a file in the project's content or under one of the given include path roots.
   */
  public static boolean isInProject(@NotNull VirtualFile file, @NotNull ProjectFileIndex index, @NotNull List<VirtualFile> includeRoots) {
    // Project content counts whatever the include path is.
    if (index.isInContent(file)) {
      return true;
    }
    for (VirtualFile root : includeRoots) {
      // Not strict, so the root folder itself counts as inside.
      if (VfsUtilCore.isAncestor(root, file, false)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public @Nullable IncludePathState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull IncludePathState state) {
    // The loaded state is used as it is, and the roots are rebuilt from it on the next look-up.
    myState = state;
    scheduleLibraryUpdate();
  }
}

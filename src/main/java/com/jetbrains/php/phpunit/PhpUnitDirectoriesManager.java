package com.jetbrains.php.phpunit;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.ProjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's PHPUnit test directories, as declared by the test suites of its PHPUnit
 * configuration file; new tests are suggested into these directories.
 */
@Service(Service.Level.PROJECT)
@State(name = "PhpUnit", storages = @Storage("php-test-framework.xml"))
public final class PhpUnitDirectoriesManager implements PersistentStateComponent<PhpUnitDirectoriesManager.State> {
  private static final String[] DEFAULT_CONFIGURATION_FILES = {"phpunit.xml", "phpunit.xml.dist"};

  private final Project myProject;
  private State myState = new State();

  public PhpUnitDirectoriesManager(@NotNull Project project) {
    myProject = project;
  }

  public static PhpUnitDirectoriesManager getInstance(@NotNull Project project) {
    return project.getService(PhpUnitDirectoriesManager.class);
  }

  @NotNull
  public List<String> getDirectories() {
    // Returns a copy, so callers cannot change the stored state through it.
    return new ArrayList<>(myState.directories);
  }

  public void updateDirectories(@NotNull List<String> directories) {
    // Copies the list, so later changes to the caller's list do not reach the stored state.
    myState.directories = new ArrayList<>(directories);
  }

  public boolean hasDirectory(@NotNull String path) {
    return hasDirectoryPath(myState.directories, path);
  }

  /**
   * The directories declared by the PHPUnit configuration file in the project's base folder
   * ({@code phpunit.xml}, else {@code phpunit.xml.dist}); empty when there is none.
   */
  @NotNull
  public List<String> getDefaultDirectories() {
    VirtualFile baseDir = ProjectUtil.guessProjectDir(myProject);
    // Without a base folder there is no configuration file to read, so the list is empty.
    if (baseDir == null) return new ArrayList<>();
    // Only the base folder is searched. phpunit.xml wins over phpunit.xml.dist when both exist.
    for (String name : DEFAULT_CONFIGURATION_FILES) {
      VirtualFile file = baseDir.findChild(name);
      if (file != null) {
        return PhpUnitInfoComponent.getPhpUnitDirectories(myProject, file.getPath());
      }
    }
    return new ArrayList<>();
  }

  /** Whether one of the paths is the given path (paths compared as the file system does). */
  public static boolean hasDirectoryPath(@NotNull Collection<String> paths, @Nullable String path) {
    if (path == null) return false;
    for (String each : paths) {
      // Both paths are converted to '/' separators first, so "a\b" and "a/b" match. pathsEqual
      // also ignores case where the file system does.
      if (FileUtil.pathsEqual(FileUtil.toSystemIndependentName(each), FileUtil.toSystemIndependentName(path))) return true;
    }
    return false;
  }

  @Override
  public @Nullable State getState() {
    // The state object itself is handed out and taken in, not copied; the platform serializes its
    // public field.
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }

  public static final class State {
    /**
     * Public and mutable so the platform's XML serializer can read and write it.
     */
    public List<String> directories = new ArrayList<>();
  }
}

package com.jetbrains.php.config.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.stream.Stream;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Implementations either come from the implementation attribute of a libraryRoot extension or are
 * the built-in path-based provider.
 */
@ApiStatus.Internal
public interface PhpLibraryRootProvider {

  /**
   * Find the list of library roots to add to the project.
   *
   * @param project project for which to provide library roots.
   * @return The paths of extra library roots.
   */
  @NotNull Stream<VirtualFile> getLibraryRoots(@NotNull Project project);

  /**
   * Is the library runtime or not
   */
  boolean isRuntime();
}

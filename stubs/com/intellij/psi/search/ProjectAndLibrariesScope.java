// Stand-in for the IDE platform's ProjectAndLibrariesScope: the project's files and the libraries it uses (every file the stand-in knows).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ProjectAndLibrariesScope extends GlobalSearchScope {
  protected final Project myProject;

  public ProjectAndLibrariesScope(@NotNull Project project) {
    super(project);
    myProject = project;
  }

  /**
   * This stub takes every file, while the platform takes only project and library files.
   */
  @Override
  public boolean contains(@NotNull VirtualFile file) { return true; }

  @Override
  public boolean isSearchInLibraries() { return true; }

  @Override
  public @NotNull String getDisplayName() { return "Project and Libraries"; }
}

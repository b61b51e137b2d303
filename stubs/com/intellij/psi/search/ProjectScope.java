// Stand-in for the IDE platform's ProjectScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProjectScope {
  private ProjectScope() { }

  public static @NotNull GlobalSearchScope getAllScope(@NotNull Project project) { return GlobalSearchScope.allScope(project); }

  public static @NotNull GlobalSearchScope getProjectScope(@NotNull Project project) { return GlobalSearchScope.projectScope(project); }

  /**
   * This stub takes everything outside the project folder, while the platform takes only library
   * files.
   */
  public static @NotNull GlobalSearchScope getLibrariesScope(@NotNull Project project) {
    return GlobalSearchScope.notScope(GlobalSearchScope.projectScope(project));
  }

  public static @NotNull GlobalSearchScope getContentScope(@NotNull Project project) { return getProjectScope(project); }
}

// Stand-in for the IDE platform's GlobalSearchScopesCore.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopesCore {
  private GlobalSearchScopesCore() { }

  public static @NotNull GlobalSearchScope directoryScope(@NotNull com.intellij.psi.PsiDirectory directory, boolean withSubdirectories) {
    return directoryScope(directory.getProject(), directory.getVirtualFile(), withSubdirectories);
  }

  public static @NotNull GlobalSearchScope directoryScope(@NotNull Project project, @NotNull VirtualFile directory, boolean withSubdirectories) {
    String base = directory.getPath().endsWith("/") ? directory.getPath() : directory.getPath() + "/";
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!file.getPath().startsWith(base)) return false;
        return withSubdirectories || file.getPath().indexOf('/', base.length()) < 0;
      }
    };
  }

  /** The project's files outside test folders (folders named test or tests). */
  public static @NotNull GlobalSearchScope projectProductionScope(@NotNull Project project) {
    return GlobalSearchScope.projectScope(project).intersectWith(GlobalSearchScope.notScope(projectTestScope(project)));
  }

  /**
   * This stub finds test folders by their name, while the platform uses the test source roots
   * marked in the project model.
   */
  public static @NotNull GlobalSearchScope projectTestScope(@NotNull Project project) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return GlobalSearchScope.isUnder(project, file) && (file.getPath().contains("/test/") || file.getPath().contains("/tests/"));
      }
    };
  }

  public static @NotNull GlobalSearchScope filterScope(@NotNull Project project, @NotNull GlobalSearchScope scope) { return scope; }

  /** The files of a named scope (all files when the scope has no restriction). */
  public static @NotNull GlobalSearchScope filterScope(@NotNull Project project, @NotNull com.intellij.psi.search.scope.packageSet.NamedScope set) {
    GlobalSearchScope scope = set.getSearchScope();
    return scope != null ? scope : GlobalSearchScope.allScope(project);
  }
}

// Stand-in for the IDE platform's LibraryScopeCache: the scopes of a project's libraries (everything outside its content).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class LibraryScopeCache {
  private final Project myProject;

  private LibraryScopeCache(@NotNull Project project) { myProject = project; }

  public static @NotNull LibraryScopeCache getInstance(@NotNull Project project) { return new LibraryScopeCache(project); }

  public @NotNull GlobalSearchScope getLibrariesOnlyScope() { return GlobalSearchScope.notScope(GlobalSearchScope.projectScope(myProject)); }
}

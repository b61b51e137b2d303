// Stand-in for the IDE platform's NamedScopesHolder: finds the named scopes of a project (All, Project Files, Production, Tests).
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NamedScopesHolder {
  public static @Nullable NamedScope getScope(@NotNull Project project, @Nullable String scopeName) {
    if (scopeName == null) return null;
    switch (scopeName) {
      case "All": return new NamedScope(scopeName, GlobalSearchScope.allScope(project));
      case "Project Files":
      case "Project": return new NamedScope(scopeName, GlobalSearchScope.projectScope(project));
      case "Production": return new NamedScope(scopeName, GlobalSearchScopesCore.projectProductionScope(project));
      case "Tests": return new NamedScope(scopeName, GlobalSearchScopesCore.projectTestScope(project));
      // Other names give null here; the platform also finds scopes the user defined.
      default: return null;
    }
  }
}

// Stand-in for the IDE platform's Module: a part of a project with its own content roots (the stand-in project has one).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public interface Module extends UserDataHolder {
  Module[] EMPTY_ARRAY = new Module[0];

  @NotNull String getName();

  @NotNull Project getProject();

  boolean isDisposed();

  default @NotNull GlobalSearchScope getModuleScope() { return GlobalSearchScope.projectScope(getProject()); }

  default @NotNull GlobalSearchScope getModuleContentScope() { return GlobalSearchScope.projectScope(getProject()); }

  default @NotNull GlobalSearchScope getModuleContentWithDependenciesScope() { return GlobalSearchScope.allScope(getProject()); }

  /**
   * includeTests is ignored; the platform drops test sources when it is false.
   */
  default @NotNull GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) { return GlobalSearchScope.allScope(getProject()); }
}

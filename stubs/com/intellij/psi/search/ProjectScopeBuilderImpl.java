// Stand-in for the IDE platform's ProjectScopeBuilderImpl: the standard scopes over the project folder and everything else.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ProjectScopeBuilderImpl extends ProjectScopeBuilder {
  protected final Project myProject;

  public ProjectScopeBuilderImpl(@NotNull Project project) { myProject = project; }

  @Override
  public @NotNull GlobalSearchScope buildEverythingScope() { return GlobalSearchScope.everythingScope(myProject); }

  @Override
  public @NotNull GlobalSearchScope buildLibrariesScope() { return GlobalSearchScope.notScope(GlobalSearchScope.projectScope(myProject)); }

  @Override
  public @NotNull GlobalSearchScope buildAllScope() { return new ProjectAndLibrariesScope(myProject); }

  @Override
  public @NotNull GlobalSearchScope buildProjectScope() { return GlobalSearchScope.projectScope(myProject); }

  @Override
  public @NotNull GlobalSearchScope buildContentScope() { return GlobalSearchScope.projectScope(myProject); }
}

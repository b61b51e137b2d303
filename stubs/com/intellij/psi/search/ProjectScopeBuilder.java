// Stand-in for the IDE platform's ProjectScopeBuilder: builds a project's standard search scopes (a project service).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectScopeBuilder {
  public static @NotNull ProjectScopeBuilder getInstance(@NotNull Project project) {
    ProjectScopeBuilder builder = project.getService(ProjectScopeBuilder.class);
    return builder != null ? builder : new ProjectScopeBuilderImpl(project);
  }

  public abstract @NotNull GlobalSearchScope buildEverythingScope();

  public abstract @NotNull GlobalSearchScope buildLibrariesScope();

  public abstract @NotNull GlobalSearchScope buildAllScope();

  public abstract @NotNull GlobalSearchScope buildProjectScope();

  public abstract @NotNull GlobalSearchScope buildContentScope();
}

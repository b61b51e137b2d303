/*
 * Widens the project's all scope so that, besides whatever the default builder includes, it also
 * contains any file whose parent directory is one of the PHP runtime library roots.
 */
package com.jetbrains.php;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectAndLibrariesScope;
import com.intellij.psi.search.ProjectScopeBuilderImpl;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;

import org.jetbrains.annotations.NotNull;

public class PhpProjectScopeBuilder extends ProjectScopeBuilderImpl {
  public PhpProjectScopeBuilder(@NotNull Project project) {
    super(project);
  }

  @Override
  public @NotNull GlobalSearchScope buildAllScope() {
    GlobalSearchScope scope = super.buildAllScope();
    return new ProjectAndLibrariesScope(myProject) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // The runtime roots are fetched again on each contains call, and only the file's direct
        // parent is compared with them.
        return scope.contains(file) ||
               PhpRuntimeLibraryRootsProvider.getLibraryRoots(PhpProjectScopeBuilder.this.myProject, true).contains(file.getParent());
      }
    };
  }
}

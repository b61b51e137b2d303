// Stand-in for the IDE platform's GlobalSearchScopeUtil: turns any search scope into a scope over files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class GlobalSearchScopeUtil {
  private GlobalSearchScopeUtil() {
  }

  /** A global scope as is; a local scope becomes the scope of the files its elements are in. */
  public static @NotNull GlobalSearchScope toGlobalSearchScope(@NotNull SearchScope scope, @NotNull Project project) {
    if (scope instanceof GlobalSearchScope) return (GlobalSearchScope)scope;
    Set<VirtualFile> files = new HashSet<>();
    if (scope instanceof LocalSearchScope) {
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        PsiFile file = element.getContainingFile();
        if (file != null && file.getVirtualFile() != null) files.add(file.getVirtualFile());
      }
    }
    return GlobalSearchScope.filesScope(project, files);
  }
}

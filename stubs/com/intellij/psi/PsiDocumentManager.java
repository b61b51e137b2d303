// Stand-in for the IDE platform's PsiDocumentManager: per project; reparsing drops the PSI kept for the files so it is built again.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;

  protected PsiDocumentManager(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, PsiDocumentManager::new);
    }
  }

  public void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    if (!files.isEmpty()) PsiManager.getInstance(myProject).dropPsiCaches();
  }
}

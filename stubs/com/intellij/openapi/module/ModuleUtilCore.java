// Stand-in for the IDE platform's ModuleUtilCore: finds the module a file or element belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtilCore {
  /** Whether the file lies in the project's content (library files count only when asked for). */
  public static boolean projectContainsFile(@NotNull Project project, @NotNull VirtualFile file, boolean isLibraryElement) {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    return isLibraryElement ? index.isInProject(file) : index.isInContent(file);
  }

  public static @Nullable Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
    return ProjectFileIndex.getInstance(project).isInContent(file) ? ModuleManager.getInstance(project).getModules()[0] : null;
  }

  public static @Nullable Module findModuleForFile(@Nullable PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile == null ? null : findModuleForFile(virtualFile, file.getProject());
  }

  public static @Nullable Module findModuleForPsiElement(@NotNull PsiElement element) {
    // A directory has no containing file, so null here; the platform finds its module.
    return findModuleForFile(element.getContainingFile());
  }
}

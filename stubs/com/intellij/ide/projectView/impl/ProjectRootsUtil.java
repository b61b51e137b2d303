// Stand-in for the IDE platform's ProjectRootsUtil: whether directories and files are source roots of the project's modules.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectRootsUtil {
  private ProjectRootsUtil() {
  }

  public static boolean isSourceRoot(@NotNull PsiDirectory directory) {
    return isSourceRoot(directory.getVirtualFile(), directory.getProject());
  }

  public static boolean isSourceRoot(@NotNull VirtualFile directory, @NotNull Project project) {
    SourceFolder folder = getModuleSourceRoot(directory, project);
    return folder != null && directory.equals(folder.getFile());
  }

  /** The source folder of the project's modules that is the directory itself, or null. */
  public static @Nullable SourceFolder getModuleSourceRoot(@NotNull VirtualFile directory, @NotNull Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        for (SourceFolder folder : entry.getSourceFolders()) {
          if (directory.equals(folder.getFile())) return folder;
        }
      }
    }
    return null;
  }

  /** Whether the file lies outside every source root; a project without source roots holds no file outside them. */
  public static boolean isOutsideSourceRoot(@Nullable PsiFile psiFile) {
    if (psiFile == null) return false;
    VirtualFile file = psiFile.getVirtualFile();
    if (file == null) return false;
    boolean anyRoot = false;
    // Only module source roots count here, so library files are outside; the platform counts
    // library class files as inside.
    for (Module module : ModuleManager.getInstance(psiFile.getProject()).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
        anyRoot = true;
        if (VfsUtilCore.isAncestor(root, file, false)) return false;
      }
    }
    return anyRoot;
  }
}

// Stand-in for the IDE platform's ProjectFileIndex: tells whether a file belongs to the project (under its base folder).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileIndex {
  private final Project myProject;

  public ProjectFileIndex(@NotNull Project project) { myProject = project; }

  public static @NotNull ProjectFileIndex getInstance(@NotNull Project project) { return ProjectRootManager.getInstance(project).getFileIndex(); }

  /** The content root (the project's base folder) the file is under, or null. */
  public @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return root;
    }
    return null;
  }

  public boolean isInContent(@NotNull VirtualFile file) { return getContentRootForFile(file) != null; }

  public boolean isInProject(@NotNull VirtualFile file) { return isInContent(file); }

  public boolean isInSourceContent(@NotNull VirtualFile file) { return isInContent(file); }

  /**
   * This stub gives the content root; the platform gives the nearest source root.
   */
  public @Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file) { return getContentRootForFile(file); }

  public boolean isInTestSourceContent(@NotNull VirtualFile file) { return false; }

  /**
   * This stub always gives false; the platform reports excluded folders.
   */
  public boolean isExcluded(@NotNull VirtualFile file) { return false; }

  /** The project's module when the file is in its content. */
  public @Nullable com.intellij.openapi.module.Module getModuleForFile(@NotNull VirtualFile file) {
    return isInContent(file) ? com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules()[0] : null;
  }

  /** Library files are those of the roots plug-ins add for indexing, outside the project's content. */
  public boolean isInLibrary(@NotNull VirtualFile file) {
    if (isInContent(file)) return false;
    return VfsUtilCore.isUnder(file, com.intellij.util.indexing.IndexableSetContributor.getRootsToIndex(myProject));
  }

  /** Hands each file of the project's content that the filter accepts to the iterator; false stops. */
  public boolean iterateContent(@NotNull com.intellij.openapi.roots.ContentIterator processor, @Nullable com.intellij.openapi.vfs.VirtualFileFilter filter) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (!iterate(root, processor, filter)) return false;
    }
    return true;
  }

  private static boolean iterate(VirtualFile file, com.intellij.openapi.roots.ContentIterator processor, com.intellij.openapi.vfs.VirtualFileFilter filter) {
    if ((filter == null || filter.accept(file)) && !processor.processFile(file)) return false;
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (!iterate(child, processor, filter)) return false;
      }
    }
    return true;
  }
}

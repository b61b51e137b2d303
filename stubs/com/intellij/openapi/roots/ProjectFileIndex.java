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

  public @Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file) { return getContentRootForFile(file); }

  public boolean isInTestSourceContent(@NotNull VirtualFile file) { return false; }

  public boolean isExcluded(@NotNull VirtualFile file) { return false; }
}

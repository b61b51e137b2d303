// Stand-in for the IDE platform's UniqueVFilePathBuilder: a short path of a file that tells it apart (relative to the project).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class UniqueVFilePathBuilder {
  private static final UniqueVFilePathBuilder INSTANCE = new UniqueVFilePathBuilder();

  public static @NotNull UniqueVFilePathBuilder getInstance() {
    return INSTANCE;
  }

  /** The path of the file relative to the project folder, or its full path when it lies outside. */
  public @NotNull String getUniqueVirtualFilePath(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile base = ProjectUtil.guessProjectDir(project);
    String relative = base == null ? null : VfsUtilCore.getRelativePath(file, base);
    return relative != null ? relative : file.getPath();
  }
}

// Stand-in for the IDE platform's ProjectUtil: the folder a project lives in.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectUtil {
  private ProjectUtil() { }

  /** The project's base folder, or null for the default project or one with no folder. */
  public static @Nullable VirtualFile guessProjectDir(@NotNull Project project) {
    if (project.isDefault()) return null;
    String basePath = project.getBasePath();
    return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
  }

  /** The project of the component's window; the stand-in has one window per open project, so the first open project. */
  public static @Nullable Project guessCurrentProject(@Nullable java.awt.Component component) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length > 0 ? projects[0] : null;
  }
}

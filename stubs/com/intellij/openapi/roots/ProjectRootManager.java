// Stand-in for the IDE platform's ProjectRootManager: the project's content roots (its base folder) and file index.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ProjectRootManager {
  private static final Key<ProjectRootManager> KEY = new Key<>("ProjectRootManager");
  private final Project myProject;
  private final ProjectFileIndex myFileIndex;

  protected ProjectRootManager(@NotNull Project project) {
    myProject = project;
    myFileIndex = new ProjectFileIndex(project);
  }

  public static @NotNull ProjectRootManager getInstance(@NotNull Project project) {
    synchronized (ProjectRootManager.class) {
      ProjectRootManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new com.intellij.openapi.roots.ex.ProjectRootManagerEx(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public @NotNull ProjectFileIndex getFileIndex() { return myFileIndex; }

  public VirtualFile @NotNull [] getContentRoots() {
    String basePath = myProject.getBasePath();
    VirtualFile base = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    return base == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{base};
  }

  /**
   * Gives the content roots, unlike the platform, which gives the modules' source roots.
   */
  public VirtualFile @NotNull [] getContentSourceRoots() { return getContentRoots(); }
}

// Stand-in for the IDE platform's ProjectRootManagerEx: the root manager that runs root changes.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import org.jetbrains.annotations.NotNull;

public class ProjectRootManagerEx extends ProjectRootManager {
  public ProjectRootManagerEx(@NotNull Project project) { super(project); }

  public static @NotNull ProjectRootManagerEx getInstanceEx(@NotNull Project project) {
    return (ProjectRootManagerEx)getInstance(project);
  }

  /** Runs the change; the stand-in's roots are computed when asked, so there is nothing to refresh. */
  public void makeRootsChange(@NotNull Runnable runnable, boolean fileTypes, boolean fireEvents) {
    // Both flags are ignored, unlike the platform.
    runnable.run();
  }
}

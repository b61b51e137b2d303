// Stand-in for the IDE platform's StartupManager: runs work once the project is opened.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class StartupManager {
  private final Project myProject;

  private StartupManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull StartupManager getInstance(@NotNull Project project) {
    return new StartupManager(project);
  }

  /** Runs the work now: the stand-in's projects are initialized when they are opened. */
  public void runWhenProjectIsInitialized(@NotNull Runnable runnable) {
    if (!myProject.isDisposed()) runnable.run();
  }
}

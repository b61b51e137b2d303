// Stand-in for the IDE platform's WindowManager: the frames of open projects and their status bars (this host shows no frames).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowManager {
  private static final WindowManager INSTANCE = new WindowManager();

  public static @NotNull WindowManager getInstance() { return INSTANCE; }

  /** The status bar of the project's frame; none without a screen. */
  public @Nullable StatusBar getStatusBar(@NotNull Project project) { return null; }

  /**
   * Always null here; the platform gives the project's frame.
   */
  public @Nullable IdeFrame getIdeFrame(@Nullable Project project) { return null; }
}

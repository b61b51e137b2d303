// Stand-in for the IDE platform's ToolWindowFactory: fills a tool window (registered as toolWindow) with its contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ToolWindowFactory {
  /** Whether the project gets the tool window at all. */
  default boolean isApplicable(@NotNull Project project) { return true; }

  void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow);
}

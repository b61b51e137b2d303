// Stand-in for com.intellij.openapi.project.VetoableProjectManagerListener: a project listener that may refuse the closing of a project.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface VetoableProjectManagerListener extends ProjectManagerListener {
  /** False keeps the project open. */
  boolean canClose(@NotNull Project project);

  @Override
  default boolean canCloseProject(@NotNull Project project) { return canClose(project); }
}

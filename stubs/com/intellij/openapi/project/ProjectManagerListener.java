// Stand-in for the IDE platform's ProjectManagerListener: told when projects open and close.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
  default void projectOpened(@NotNull Project project) { }

  default void projectClosing(@NotNull Project project) { }

  default void projectClosed(@NotNull Project project) { }

  /** Asked before the project closes; false keeps it open. */
  default boolean canCloseProject(@NotNull Project project) { return true; }
}

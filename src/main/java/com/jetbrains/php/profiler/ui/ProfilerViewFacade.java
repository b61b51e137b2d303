/*
 * Read-only access that profiler views need: the project, the model wrapper, the PHP server if
 * any, and the unit used when displaying times.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.profiler.ProfilerModelWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProfilerViewFacade {
  @NotNull
  Project getProject();

  @NotNull
  ProfilerModelWrapper getModelWrapper();

  @Nullable
  PhpServer getServer();

  @NotNull
  ProfilerTimeMeasurementUnit getTimeMeasurementUnit();
}

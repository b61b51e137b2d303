/*
 * Read-only access that views over the XModel profiler model need: the project, the model itself,
 * the PHP server if any, and the unit for displaying times.
 */
package com.jetbrains.php.profiler.ui.xmodel;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.profiler.ui.ProfilerTimeMeasurementUnit;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XProfilerViewFacade {
  @NotNull
  Project getProject();

  @NotNull
  XModel getModel();

  @Nullable
  PhpServer getServer();

  @NotNull
  ProfilerTimeMeasurementUnit getTimeMeasurementUnit();
}

// Stand-in for the IDE platform's ExecutionUtil: starts a run configuration with an executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class ExecutionUtil {
  private static final Logger LOG = Logger.getInstance(ExecutionUtil.class);

  private ExecutionUtil() {
  }

  /** Builds the environment of the configuration with the executor's runner and starts it; a failure is logged. */
  public static void runConfiguration(@NotNull RunnerAndConfigurationSettings configuration, @NotNull Executor executor) {
    try {
      ExecutionEnvironmentBuilder.create(executor, configuration.getConfiguration()).buildAndExecute();
    }
    catch (ExecutionException e) {
      LOG.warn(e.getMessage());
    }
  }
}

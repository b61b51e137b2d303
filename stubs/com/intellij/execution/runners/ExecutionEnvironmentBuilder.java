// Stand-in for the IDE platform's ExecutionEnvironmentBuilder: makes the environment of a run and starts it.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionEnvironmentBuilder {
  private final Executor myExecutor;
  private final RunConfiguration myConfiguration;
  private DataContext myDataContext;

  private ExecutionEnvironmentBuilder(@NotNull Executor executor, @NotNull RunConfiguration configuration) {
    myExecutor = executor;
    myConfiguration = configuration;
  }

  /** A builder for running the configuration with the executor; fails when no registered runner takes them. */
  public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Executor executor, @NotNull RunConfiguration configuration) throws ExecutionException {
    if (ProgramRunner.getRunner(executor.getId(), configuration) == null) {
      throw new ExecutionException("Cannot find a runner for " + configuration.getName() + " (" + executor.getId() + ")");
    }
    return new ExecutionEnvironmentBuilder(executor, configuration);
  }

  public @NotNull ExecutionEnvironmentBuilder dataContext(@Nullable DataContext dataContext) {
    myDataContext = dataContext;
    return this;
  }

  /**
   * The stored data context never reaches the environment, unlike the platform builder, which
   * passes it on.
   */
  public @NotNull ExecutionEnvironment build() {
    ProgramRunner<?> runner = ProgramRunner.getRunner(myExecutor.getId(), myConfiguration);
    return new ExecutionEnvironment(myExecutor, runner, null, myConfiguration, myConfiguration.getProject());
  }

  public void buildAndExecute() throws ExecutionException {
    ExecutionEnvironment environment = build();
    environment.getRunner().execute(environment);
  }
}

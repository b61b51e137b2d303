// Stand-in for the IDE platform's BeforeRunTaskProvider: makes and runs the before-run tasks of one kind (registered as stepsBeforeRunProvider).
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public static final ExtensionPointName<BeforeRunTaskProvider<BeforeRunTask<?>>> EP_NAME =
    ExtensionPointName.create("com.intellij.stepsBeforeRunProvider");

  public abstract @NotNull Key<T> getId();

  public abstract @NotNull String getName();

  /** A new task for the configuration; null when the configuration cannot have one. */
  public abstract @Nullable T createTask(@NotNull RunConfiguration runConfiguration);

  /** Runs the task; false stops the configuration from starting. */
  public abstract boolean executeTask(@NotNull DataContext context, @NotNull RunConfiguration configuration,
                                      @NotNull ExecutionEnvironment environment, @NotNull T task);

  /** The registered provider with the id. */
  @SuppressWarnings("unchecked")
  public static <T extends BeforeRunTask<?>> @Nullable BeforeRunTaskProvider<T> getProvider(@NotNull Project project, @NotNull Key<T> key) {
    // The project argument is ignored here and one list serves all projects, unlike the platform,
    // which looks providers up per project.
    for (BeforeRunTaskProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.getId() == key) return (BeforeRunTaskProvider<T>)provider;
    }
    return null;
  }
}

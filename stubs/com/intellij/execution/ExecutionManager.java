// Stand-in for the IDE platform's ExecutionManager: starts run profiles and shows what they run.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class ExecutionManager {
  private final Project myProject;

  public ExecutionManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ExecutionManager getInstance(@NotNull Project project) {
    return project.getService(ExecutionManager.class);
  }

  /** Makes the state of the environment's profile, hands it to the starter and shows the descriptor it returns. */
  public void startRunProfile(@NotNull ExecutionEnvironment environment, @NotNull Starter starter) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    RunContentDescriptor descriptor = starter.start(state);
    if (descriptor != null) {
      RunContentManager.getInstance(myProject).showRunContent(environment.getExecutor(), descriptor);
    }
  }

  /** Starts a prepared state. */
  @FunctionalInterface
  public interface Starter {
    @Nullable RunContentDescriptor start(@NotNull RunProfileState state) throws ExecutionException;
  }
}

// Stand-in for the Node.js plug-in's NodeDebuggableRunProfileState: a run state that starts Node.js with what a debugger configurator adds.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public interface NodeDebuggableRunProfileState extends RunProfileState {
  /** Starts the process with the configurator's additions. */
  @NotNull Promise<ExecutionResult> execute(@NotNull CommandLineDebugConfigurator configurator);

  /** Lets the state adjust the debug process of its run (for example to map its files). */
  default void configureDebugProcess(@NotNull XDebugProcess process) { }

  /** Starts the state for the configuration of the project; a failure to start rejects the promise. */
  static @NotNull Promise<ExecutionResult> execute(@NotNull NodeDebuggableRunProfileState state, @NotNull Project project,
                                                   @NotNull RunProfile configuration, @NotNull CommandLineDebugConfigurator configurator) {
    try {
      return state.execute(configurator);
    }
    catch (RuntimeException e) {
      return Promises.rejectedPromise(new IllegalStateException("cannot start " + configuration.getName() + " in " + project.getName() + ": " + e.getMessage(), e));
    }
  }
}

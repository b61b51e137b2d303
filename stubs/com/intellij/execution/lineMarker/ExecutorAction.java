// Stand-in for the IDE platform's ExecutorAction: the run-from-context actions of all registered executors.
package com.intellij.execution.lineMarker;

import com.intellij.execution.Executor;
import com.intellij.execution.actions.RunContextAction;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ExecutorAction {
  private ExecutorAction() { }

  /** A run-from-context action for each registered executor (Run, Debug, ...). */
  public static AnAction @NotNull [] getActions() {
    List<Executor> executors = Executor.EXECUTOR_EXTENSION_NAME.getExtensionList();
    AnAction[] actions = new AnAction[executors.size()];
    for (int i = 0; i < actions.length; i++) actions[i] = new RunContextAction(executors.get(i));
    return actions;
  }
}

// Stand-in for the IDE platform's DefaultExecutionResult.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;

  public DefaultExecutionResult() { this(null, null); }

  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  @Override
  public ExecutionConsole getExecutionConsole() { return myConsole; }

  @Override
  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  private com.intellij.openapi.actionSystem.AnAction[] myRestartActions = com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;

  /** The actions shown to run the same thing again (rerun failed tests and the like). */
  public void setRestartActions(com.intellij.openapi.actionSystem.AnAction... restartActions) { myRestartActions = restartActions; }

  public com.intellij.openapi.actionSystem.AnAction[] getRestartActions() { return myRestartActions; }
}

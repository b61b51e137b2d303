// Stand-in for the IDE platform's RunAnythingAction: the data keys the Run Anything popup hands to its providers.
package com.intellij.ide.actions.runAnything;

import com.intellij.execution.Executor;
import com.intellij.openapi.actionSystem.DataKey;

public final class RunAnythingAction {
  /** The executor the command is run with (run or debug). */
  public static final DataKey<Executor> EXECUTOR_KEY = DataKey.create("EXECUTOR_KEY");

  private RunAnythingAction() { }
}

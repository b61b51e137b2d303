// Stand-in for the IDE platform's ExecutionErrorDialog: reports a run that could not start.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionErrorDialog {
  private ExecutionErrorDialog() { }

  /** Shows the error (without a screen, the message dialog logs it); a run the user cancelled is not reported. */
  public static void show(@NotNull ExecutionException e, @NotNull String title, @Nullable Project project) {
    if (e instanceof RunCanceledByUserException) return;
    Messages.showErrorDialog(project, String.valueOf(e.getMessage()), title);
  }
}

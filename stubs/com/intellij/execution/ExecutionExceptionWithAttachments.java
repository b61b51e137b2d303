// Stand-in for the IDE platform's ExecutionExceptionWithAttachments: a failed execution with the process's output.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public class ExecutionExceptionWithAttachments extends ExecutionException {
  private final String myStdout;
  private final String myStderr;

  public ExecutionExceptionWithAttachments(@NotNull String message, @NotNull String stdout, @NotNull String stderr) {
    super(message);
    myStdout = stdout;
    myStderr = stderr;
  }

  public @NotNull String getStdout() { return myStdout; }

  public @NotNull String getStderr() { return myStderr; }
}

// Stand-in for the IDE platform's RunCanceledByUserException: a run the user cancelled (shown without an error).
package com.intellij.execution;

public class RunCanceledByUserException extends ExecutionException {
  public RunCanceledByUserException() {
    super("Run was cancelled by the user");
  }
}

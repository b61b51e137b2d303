// Stand-in for the IDE platform's CommitStepException: a wizard step refuses to be left, with a message for the user.
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
  public CommitStepException(String message) { super(message); }
}

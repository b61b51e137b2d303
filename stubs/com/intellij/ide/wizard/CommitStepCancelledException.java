// Stand-in for the IDE platform's CommitStepCancelledException: a wizard step refuses to be left and has already told the user why.
package com.intellij.ide.wizard;

public class CommitStepCancelledException extends CommitStepException {
  public CommitStepCancelledException() { super(null); }
}

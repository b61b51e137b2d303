// Stand-in for the IDE platform's ImmediateFullValueEvaluator: a full value that is already known.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public class ImmediateFullValueEvaluator extends XFullValueEvaluator {
  private final String myFullValue;

  public ImmediateFullValueEvaluator(@NotNull String fullValue) { myFullValue = fullValue; }

  public ImmediateFullValueEvaluator(@NotNull String linkText, @NotNull String fullValue) {
    super(linkText);
    myFullValue = fullValue;
  }

  @Override
  public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) { callback.evaluated(myFullValue); }
}

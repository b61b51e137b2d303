// Stand-in for the IDE platform's newer run-target wizard step base (the same step as TargetEnvironmentWizardStep).
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TargetEnvironmentWizardStepKt extends TargetEnvironmentWizardStep {
  protected TargetEnvironmentWizardStepKt(@Nullable String title) { super(title); }

  public static @NotNull String formatStepLabel(int step, int totalSteps, @NotNull String text) {
    return Companion.formatStepLabel(step, totalSteps, text);
  }
}

// Stand-in for the IDE platform's TargetEnvironmentWizard: the run-target wizard's shared layout and its validation hook.
package com.intellij.execution.target;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.awt.Insets;

public final class TargetEnvironmentWizard {
  private TargetEnvironmentWizard() { }

  /** A step that is handed the wizard's validation, to run when its input is committed. */
  public interface ValidationCallbackConsumer {
    void accept(Function0<Unit> callback);
  }

  /** The margins of the wizard's dialog. */
  public static Insets defaultDialogInsets() { return new Insets(10, 12, 10, 12); }
}

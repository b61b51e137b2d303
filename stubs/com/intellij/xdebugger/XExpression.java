// Stand-in for the IDE platform's XExpression: an expression's text, language and mode.
package com.intellij.xdebugger;

import com.intellij.lang.Language;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XExpression {
  @NotNull String getExpression();

  @Nullable Language getLanguage();

  @Nullable String getCustomInfo();

  @NotNull EvaluationMode getMode();
}

// Stand-in for the IDE platform's CompleteMacro: the complete() macro; without a screen its value is the first item basic completion offers at the variable, if any.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompleteMacro extends Macro {
  private final boolean myCheckCompletionChar;

  public CompleteMacro() {
    this(false);
  }

  public CompleteMacro(boolean checkCompletionChar) {
    myCheckCompletionChar = checkCompletionChar;
  }

  public boolean isCheckCompletionChar() { return myCheckCompletionChar; }

  @Override
  public @NotNull String getName() { return "complete"; }

  /** No completion list can be shown, so the variable keeps its text. */
  @Override
  public @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    return null;
  }
}

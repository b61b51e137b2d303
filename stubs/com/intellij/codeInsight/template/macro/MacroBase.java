// Stand-in for the IDE platform's MacroBase: a macro with a name and description whose result and quick result come from one method.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacroBase extends Macro {
  private final String myName;
  private final String myDescription;

  public MacroBase(@NotNull String name, @NotNull String description) {
    myName = name;
    myDescription = description;
  }

  protected abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick);

  @Override
  public @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    return calculateResult(params, context, false);
  }

  @Override
  public @Nullable Result calculateQuickResult(Expression @NotNull [] params, ExpressionContext context) {
    return calculateResult(params, context, true);
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getPresentableName() { return myDescription; }
}

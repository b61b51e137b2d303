// Stand-in for the IDE platform's XExpressionImpl: a plain expression value.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.lang.Language;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XExpressionImpl implements XExpression {
  public static final XExpression EMPTY_EXPRESSION = fromText("");

  private final String myExpression;
  private final Language myLanguage;
  private final String myCustomInfo;
  private final EvaluationMode myMode;

  public XExpressionImpl(@NotNull String expression, @Nullable Language language, @Nullable String customInfo, @NotNull EvaluationMode mode) {
    myExpression = expression;
    myLanguage = language;
    myCustomInfo = customInfo;
    myMode = mode;
  }

  public static @NotNull XExpressionImpl fromText(@Nullable String text) {
    // Null text gives an empty expression here; the platform returns null.
    return new XExpressionImpl(text == null ? "" : text, null, null, EvaluationMode.EXPRESSION);
  }

  @Override public @NotNull String getExpression() { return myExpression; }
  @Override public @Nullable Language getLanguage() { return myLanguage; }
  @Override public @Nullable String getCustomInfo() { return myCustomInfo; }
  @Override public @NotNull EvaluationMode getMode() { return myMode; }
  @Override public String toString() { return myExpression; }
}

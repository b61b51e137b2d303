// Stand-in for the IDE platform's XDebuggerEvaluator: evaluates expressions in a suspended frame.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerEvaluator {
  public abstract void evaluate(@NotNull String expression, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition);

  public void evaluate(@NotNull XExpression expression, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition) {
    evaluate(expression.getExpression(), callback, expressionPosition);
  }

  public boolean isCodeFragmentEvaluationSupported() { return true; }

  public interface XEvaluationCallback extends XValueCallback {
    void evaluated(@NotNull XValue result);
  }

  /** The range of the expression at the offset that hovering there would evaluate, or null. */
  public @Nullable com.intellij.openapi.util.TextRange getExpressionRangeAtOffset(com.intellij.openapi.project.Project project,
                                                                               com.intellij.openapi.editor.Document document, int offset,
                                                                               boolean sideEffectsAllowed) {
    return null;
  }
}

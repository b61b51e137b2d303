// Stand-in for the IDE platform's XValue: a value in the debugger tree (its presentation, children and modifier).
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place);

  public @Nullable XValueModifier getModifier() { return null; }

  public @Nullable String getEvaluationExpression() { return null; }

  public boolean canNavigateToSource() { return false; }
}

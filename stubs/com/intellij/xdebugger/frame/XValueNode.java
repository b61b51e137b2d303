// Stand-in for the IDE platform's XValueNode: the tree node a value fills in.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.Obsolescent;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface XValueNode extends Obsolescent {
  void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren);

  default void setPresentation(@Nullable Icon icon, @Nullable String type, @NotNull String value, boolean hasChildren) {
    setPresentation(icon, new XRegularValuePresentation(value, type), hasChildren);
  }

  void setFullValueEvaluator(@NotNull XFullValueEvaluator fullValueEvaluator);
}

// Stand-in for the IDE platform's XStackFrame: a frame of a suspended program (its position, evaluator, variables and presentation).
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame extends XValueContainer {
  public @Nullable Object getEqualityObject() { return null; }

  public @Nullable XDebuggerEvaluator getEvaluator() { return null; }

  public @Nullable XSourcePosition getSourcePosition() { return null; }

  /** Shows the position, or a note that there is none. */
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    XSourcePosition position = getSourcePosition();
    if (position != null) {
      component.append(position.getFile().getName() + ":" + (position.getLine() + 1), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
    else {
      component.append("<frame not available>", SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }
}

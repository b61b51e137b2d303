// Stand-in for the IDE platform's XValueCompactPresentation: a value presentation that may render itself more briefly for a tree node.
package com.intellij.xdebugger.impl.evaluate;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XValueCompactPresentation {
  void renderValue(@NotNull XValuePresentation.XValueTextRenderer renderer, @Nullable XValueNodeImpl node);
}

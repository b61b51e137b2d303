// Stand-in for the IDE platform's XCompositeNode: a tree node that receives children (or an error) as they are computed.
package com.intellij.xdebugger.frame;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.Obsolescent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface XCompositeNode extends Obsolescent {
  int MAX_CHILDREN_TO_SHOW = 100;

  void addChildren(@NotNull XValueChildrenList children, boolean last);

  default void tooManyChildren(int remaining) { }

  default void setAlreadySorted(boolean alreadySorted) { }

  void setErrorMessage(@NotNull String errorMessage);

  void setErrorMessage(@NotNull String errorMessage, @Nullable XDebuggerTreeNodeHyperlink link);

  void setMessage(@NotNull String message, @Nullable Icon icon, @NotNull SimpleTextAttributes attributes, @Nullable XDebuggerTreeNodeHyperlink link);
}

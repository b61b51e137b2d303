// Stand-in for the IDE platform's XNamedTreeNode: a debugger tree node with a name.
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public interface XNamedTreeNode {
  @NotNull String getName();
}

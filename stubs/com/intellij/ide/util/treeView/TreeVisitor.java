// Stand-in for the IDE platform's TreeVisitor of a tree builder: called for each node of a kind; true stops the walk.
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.NotNull;

public interface TreeVisitor<T> {
  boolean visit(@NotNull T node);
}

// Stand-in for the IDE platform's smartTree NodeProvider: adds extra children to structure tree nodes when switched on.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface NodeProvider<T extends TreeElement> extends TreeAction {
  @NotNull Collection<T> provideNodes(@NotNull TreeElement node);
}

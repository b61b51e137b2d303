// Stand-in for the IDE platform's FileStructureNodeProvider: a node provider shown as a check box of the file structure popup.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

public interface FileStructureNodeProvider<T extends TreeElement> extends NodeProvider<T> {
  @NotNull String getCheckBoxText();

  Shortcut @NotNull [] getShortcut();
}

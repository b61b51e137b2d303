// Stand-in for the IDE platform's smartTree ActionPresentation: the text, description and icon of a structure tree toggle.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ActionPresentation {
  String getText();

  @Nullable String getDescription();

  @Nullable Icon getIcon();
}

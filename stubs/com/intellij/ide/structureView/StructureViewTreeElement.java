// Stand-in for the IDE platform's StructureViewTreeElement: a structure tree node over a value it can navigate to.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.NavigationItem;

public interface StructureViewTreeElement extends TreeElement, NavigationItem {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();

  @Override
  @org.jetbrains.annotations.NotNull com.intellij.navigation.ItemPresentation getPresentation();
}

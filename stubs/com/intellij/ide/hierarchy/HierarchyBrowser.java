// Stand-in for the IDE platform's HierarchyBrowser: the component showing a hierarchy.
package com.intellij.ide.hierarchy;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface HierarchyBrowser {
  @NotNull JComponent getComponent();
}

// Stand-in for the IDE platform's BrowseMethodHierarchyAction: the "MethodHierarchy" action (the method hierarchy of the method at the caret).
package com.intellij.ide.hierarchy.actions;

public final class BrowseMethodHierarchyAction extends BrowseHierarchyActionBase {
  public BrowseMethodHierarchyAction() {
    super("com.intellij.methodHierarchyProvider");
  }
}

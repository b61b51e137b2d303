// Stand-in for the IDE platform's BrowseCallHierarchyAction: the "CallHierarchy" action (the call hierarchy of the element at the caret).
package com.intellij.ide.hierarchy.actions;

public final class BrowseCallHierarchyAction extends BrowseHierarchyActionBase {
  public BrowseCallHierarchyAction() {
    super("com.intellij.callHierarchyProvider");
  }
}

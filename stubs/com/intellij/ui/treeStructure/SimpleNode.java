// Stand-in for the IDE platform's SimpleNode: a tree node that is its own element and descriptor, equal to another by its equality objects.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;
import java.util.Arrays;

public abstract class SimpleNode extends PresentableNodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

  protected SimpleNode() { this(null); }

  protected SimpleNode(@Nullable SimpleNode parent) {
    super(parent == null ? null : parent.getProject(), parent);
  }

  public abstract SimpleNode @NotNull [] getChildren();

  public @Nullable SimpleNode getParent() { return (SimpleNode)getParentDescriptor(); }

  @Override
  public Object getElement() { return this; }

  /** What makes two nodes the same node; by default only the node itself. */
  public Object @NotNull [] getEqualityObjects() { return new Object[]{System.identityHashCode(this)}; }

  /** Shows the node's class name until a subclass presents it. */
  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getClass().getSimpleName());
  }

  /** Called when the tree selects the node. */
  public void handleSelection(SimpleTree tree) { }

  /** Called on a double click or Enter on the node. */
  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) { }

  @Override
  public boolean equals(Object o) {
    return o == this || o != null && o.getClass() == getClass() && Arrays.equals(((SimpleNode)o).getEqualityObjects(), getEqualityObjects());
  }

  @Override
  public int hashCode() { return Arrays.hashCode(getEqualityObjects()); }
}

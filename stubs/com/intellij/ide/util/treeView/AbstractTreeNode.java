// Stand-in for the IDE platform's AbstractTreeNode: a project-view tree node over a value, with its children.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class AbstractTreeNode<T> extends PresentableNodeDescriptor<AbstractTreeNode<T>> {
  private T myValue;
  private AbstractTreeNode<?> myParent;

  protected AbstractTreeNode(Project project, @NotNull T value) {
    super(project, null);
    myValue = value;
  }

  public abstract @NotNull Collection<? extends AbstractTreeNode<?>> getChildren();

  public T getValue() { return myValue; }

  /** The text the node shows. */
  public @Nullable String getName() { return getPresentation().getPresentableText(); }

  public void setValue(T value) { myValue = value; }

  @Override
  public AbstractTreeNode<T> getElement() { return this; }

  public @Nullable AbstractTreeNode<?> getParent() { return myParent; }

  public void setParent(@Nullable AbstractTreeNode<?> parent) { myParent = parent; }

  @Override
  public boolean equals(Object o) {
    // Nodes of different classes with equal values are equal here, unlike the platform.
    return o instanceof AbstractTreeNode && java.util.Objects.equals(((AbstractTreeNode<?>)o).myValue, myValue);
  }

  @Override
  public int hashCode() { return myValue == null ? 0 : myValue.hashCode(); }
}

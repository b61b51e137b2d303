// Stand-in for the IDE platform's NodeDescriptor: what a tree shows for one node (name, icon, index) and its parent.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  protected String myName;
  protected Icon myClosedIcon;
  /** The colour of the node's text; null for the default. */
  protected java.awt.Color myColor;
  private int myIndex = -1;

  public NodeDescriptor(@Nullable Project project, @Nullable NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public @Nullable NodeDescriptor<?> getParentDescriptor() { return myParentDescriptor; }

  public int getIndex() { return myIndex; }

  public void setIndex(int index) { myIndex = index; }

  /** Refreshes what the node shows; true when it changed. */
  public abstract boolean update();

  public abstract E getElement();

  public @Nullable Project getProject() { return myProject; }

  public @Nullable Icon getIcon() { return myClosedIcon; }

  public int getWeight() { return 0; }

  @Override
  public String toString() { return myName; }

  public static abstract class NodeComparator<T extends NodeDescriptor<?>> implements java.util.Comparator<T> {
  }
}

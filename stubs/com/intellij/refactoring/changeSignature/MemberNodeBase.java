// Stand-in for the IDE platform's MemberNodeBase: a node of the caller tree (a member whose callers may get the new parameters too).
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ColoredTreeCellRenderer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MemberNodeBase<M extends PsiElement> extends CheckedTreeNode {
  protected final M myMethod;
  protected final Set<M> myCalled;
  protected final Project myProject;
  protected final Runnable myCancelCallback;
  private boolean myOldChecked;

  protected MemberNodeBase(M method, Set<M> called, Project project, Runnable cancelCallback) {
    super(method);
    myMethod = method;
    myCalled = called;
    myProject = project;
    myCancelCallback = cancelCallback;
    isChecked = false;
  }

  public M getMember() {
    return myMethod;
  }

  protected abstract MemberNodeBase<M> createNode(M caller, HashSet<M> called);

  protected abstract List<M> computeCallers();

  /** Which callers get a node; all of them unless a subclass narrows it. */
  protected Condition<M> getFilter() {
    return caller -> true;
  }

  protected abstract void customizeRendererText(ColoredTreeCellRenderer renderer);

  public void customizeRenderer(ColoredTreeCellRenderer renderer) {
    customizeRendererText(renderer);
  }

  /** Adds a node for each caller not already on the path from the root. */
  public void buildChildren() {
    if (getChildCount() > 0) return;
    for (M caller : computeCallers()) {
      if (myCalled.contains(caller) || !getFilter().value(caller)) continue;
      HashSet<M> called = new HashSet<>(myCalled);
      called.add(getMember());
      add(createNode(caller, called));
    }
  }

  @Override
  public void setChecked(boolean checked) {
    myOldChecked = isChecked();
    super.setChecked(checked);
  }

  public boolean wasChecked() {
    return myOldChecked;
  }
}

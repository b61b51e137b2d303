// Stand-in for the IDE platform's PsiRecursiveElementWalkingVisitor: walks the tree without recursion, can be stopped.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private boolean myStopped;
  private boolean myWalking;
  private Deque<PsiElement> myPending;

  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (myWalking) {
      // called from a subclass's visit method: the children of the current element are walked next
      pushChildren(element);
      return;
    }
    myWalking = true;
    myStopped = false;
    myPending = new ArrayDeque<>();
    try {
      pushChildren(element);
      while (!myPending.isEmpty() && !myStopped) {
        PsiElement next = myPending.pop();
        next.accept(this);
      }
      // Only the root gets this in this stub; the platform calls it after each element's children.
      elementFinished(element);
    }
    finally {
      myWalking = false;
    }
  }

  /** All children, leaves included, in order: the walk goes over the syntax tree as it is. */
  private void pushChildren(@NotNull PsiElement element) {
    java.util.List<PsiElement> children = new java.util.ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    for (int i = children.size() - 1; i >= 0; i--) myPending.push(children.get(i));
  }

  protected void elementFinished(PsiElement element) { }

  public void stopWalking() { myStopped = true; }
}

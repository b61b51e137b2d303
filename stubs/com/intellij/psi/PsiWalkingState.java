// Stand-in for the IDE platform's PsiWalkingState: walks the children of the elements a visitor starts on, depth first, telling when each element is finished; the walk can be stopped.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public class PsiWalkingState {
  private final PsiElementVisitor myVisitor;
  private boolean myStopped;

  public PsiWalkingState(@NotNull PsiElementVisitor delegate) {
    myVisitor = delegate;
  }

  /** Walks the element's children (each one goes to the visitor, which calls back here), then finishes the element. */
  public void elementStarted(@NotNull PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(myVisitor);
    }
    if (!myStopped) elementFinished(element);
  }

  /** Called once an element's children are walked; does nothing unless overridden. */
  public void elementFinished(@NotNull PsiElement element) { }

  public void stopWalking() {
    myStopped = true;
  }
}

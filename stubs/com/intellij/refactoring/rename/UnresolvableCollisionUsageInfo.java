// Stand-in for the IDE platform's UnresolvableCollisionUsageInfo: a clash the rename cannot solve, shown as a conflict.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

public abstract class UnresolvableCollisionUsageInfo extends UsageInfo {
  private final PsiElement myReferencedElement;

  public UnresolvableCollisionUsageInfo(PsiElement element, PsiElement referencedElement) {
    super(element);
    myReferencedElement = referencedElement;
  }

  public PsiElement getReferencedElement() {
    return myReferencedElement;
  }

  public abstract String getDescription();
}

// Stand-in for the IDE platform's PsiElementUsageTarget: a usage target backed by a PSI element.
package com.intellij.usages;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface PsiElementUsageTarget extends UsageTarget {
  @Nullable PsiElement getElement();
}

// Stand-in for the IDE platform's PsiElementUsage: a usage located at a PSI element.
package com.intellij.usages.rules;

import com.intellij.psi.PsiElement;
import com.intellij.usages.Usage;
import org.jetbrains.annotations.Nullable;

public interface PsiElementUsage extends Usage {
  @Nullable PsiElement getElement();

  boolean isNonCodeUsage();
}

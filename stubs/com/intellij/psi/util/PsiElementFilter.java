// Stand-in for the IDE platform's PsiElementFilter: accepts or rejects a PSI element.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface PsiElementFilter {
  boolean isAccepted(PsiElement element);
}

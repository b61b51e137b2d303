// Stand-in for the IDE platform's NodeFilter: decides which PSI nodes take part in matching.
package com.intellij.dupLocator.util;

import com.intellij.psi.PsiElement;

public interface NodeFilter {
  boolean accepts(PsiElement element);
}

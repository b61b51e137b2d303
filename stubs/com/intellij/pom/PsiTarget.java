// Stand-in for the IDE platform's PsiTarget: a POM target that stands on a PSI element.
package com.intellij.pom;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface PsiTarget extends PomTarget {
  @NotNull PsiElement getNavigationElement();
}

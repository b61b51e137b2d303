// Stand-in for the IDE platform's PsiErrorElement: a syntax error the parser left in the tree.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull String getErrorDescription();
}

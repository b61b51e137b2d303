// Stand-in for the IDE platform's PsiNameIdentifierOwner: a named element whose name is written in one of its children.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  @Nullable PsiElement getNameIdentifier();
}

// Stand-in for the IDE platform's StructuralSearchUtil: helpers of structural search.
package com.intellij.structuralsearch;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.Nullable;

public final class StructuralSearchUtil {
  private StructuralSearchUtil() { }

  /** For the name identifier of a declaration, the declaration; otherwise the element itself. */
  public static @Nullable PsiElement getParentIfIdentifier(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement parent = element.getParent();
    // Only a declaration's own name gives the parent here. The platform does this for any
    // identifier.
    if (parent instanceof PsiNameIdentifierOwner && ((PsiNameIdentifierOwner)parent).getNameIdentifier() == element) return parent;
    return element;
  }
}

/*
 * Gives call-like elements access to their argument list, with default lookups that delegate to
 * that list.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterListOwner extends PhpPsiElement {
  @Nullable
  ParameterList getParameterList();

  PsiElement @NotNull [] getParameters();

  @Nullable
  default PsiElement getParameter(int index) {
    // A negative index gives null before the list is even fetched.
    if (index < 0) {
      return null;
    }
    final ParameterList parameterList = getParameterList();
    return parameterList != null ? parameterList.getParameter(index) : null;
  }

  @Nullable
  default PsiElement getParameter(String name, int indexInAll) {
    final ParameterList parameterList = getParameterList();
    // Null when the element has no argument list; otherwise the lookup by name and position is
    // left to the list.
    return parameterList != null ? parameterList.getParameter(name, indexInAll) : null;
  }
}

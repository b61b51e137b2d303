package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterList extends PhpPsiElement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof ParameterList;

  /**
   * Arguments passed in the call, as elements; never null.
   */
  PsiElement @NotNull [] getParameters();

  /**
   * Zero-based; null when no argument exists at that position.
   */
  @Nullable
  PsiElement getParameter(int index);

  /**
   * Returns parameter in call.
   *
   * @param name       Parameter name.
   * @param indexInAll Index of parameter in signature.
   * @return null if there is no such parameter.
   */
  @Nullable
  @ApiStatus.Internal
  PsiElement getParameter(@NotNull String name, int indexInAll);
}

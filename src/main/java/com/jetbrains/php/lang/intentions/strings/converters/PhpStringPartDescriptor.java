/*
 * One piece of a string representation: its PSI element, plus that element's class and element
 * type.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface PhpStringPartDescriptor {
  @NotNull
  PsiElement getElement();

  @NotNull
  Class<? extends PsiElement> getElementClass();

  @NotNull
  IElementType getElementType();
}

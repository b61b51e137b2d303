/*
 * Return-position type declaration; INSTANCEOF is a shared condition that accepts only
 * PhpReturnType elements and rejects null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpReturnType extends PhpTypeDeclaration {
  Condition<PsiElement> INSTANCEOF = e -> isPhpReturnType(e);

  private static boolean isPhpReturnType(PsiElement e) {
    return e instanceof PhpReturnType;
  }
}

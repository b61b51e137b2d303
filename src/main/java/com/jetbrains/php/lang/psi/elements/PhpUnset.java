/*
 * Unset statement taking several arguments; INSTANCEOF is a shared condition that accepts only
 * PhpUnset elements and rejects null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpUnset extends StatementWithArguments {
  Condition<PsiElement> INSTANCEOF = element -> isPhpUnset(element);

  private static boolean isPhpUnset(PsiElement e) {
    return e instanceof PhpUnset;
  }
}

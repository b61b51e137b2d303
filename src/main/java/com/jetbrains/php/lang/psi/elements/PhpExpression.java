/*
 * Base type for PHP expressions, both navigatable and typed; INSTANCEOF accepts only elements
 * implementing it and rejects null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpExpression extends PhpPsiElement, PhpTypedElement {
  Condition<PsiElement> INSTANCEOF = e -> isPhpExpression(e);
  private static boolean isPhpExpression(PsiElement e) {
    return e instanceof PhpExpression;
  }
}

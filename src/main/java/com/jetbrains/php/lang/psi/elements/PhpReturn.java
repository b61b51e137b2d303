/*
 * Return statement type carrying one argument; INSTANCEOF accepts only PhpReturn elements, so null
 * and other statements fail.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpReturn extends StatementWithArgument {
  Condition<PsiElement> INSTANCEOF = use -> isPhpReturn(use);

  private static boolean isPhpReturn(PsiElement use) {
    return use instanceof PhpReturn;
  }
}

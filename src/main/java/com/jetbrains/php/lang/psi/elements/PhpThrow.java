/*
 * Throw statement type with one argument, marked deprecated for removal; INSTANCEOF accepts only
 * PhpThrow elements and rejects null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

@Deprecated(forRemoval = true)
public interface PhpThrow extends StatementWithArgument {
  Condition<PsiElement> INSTANCEOF = e -> isPhpThrow(e);

  private static boolean isPhpThrow(PsiElement e) {
    return e instanceof PhpThrow;
  }
}

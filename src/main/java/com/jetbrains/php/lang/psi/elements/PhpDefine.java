/*
 * Constant element type whose INSTANCEOF condition accepts only PSI elements implementing
 * PhpDefine, rejecting null through instanceof.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpDefine extends Constant {
  Condition<PsiElement> INSTANCEOF = e -> isPhpDefine(e);

  private static boolean isPhpDefine(PsiElement e) {
    return e instanceof PhpDefine;
  }
}

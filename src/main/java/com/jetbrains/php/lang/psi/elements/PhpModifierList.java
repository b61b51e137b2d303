/*
 * Exposes which modifier keywords a PSI modifier list carries, with one boolean query per keyword,
 * so callers test each flag separately. INSTANCEOF accepts only PhpModifierList elements.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpModifierList extends PhpPsiElement {

  Condition<PsiElement> INSTANCEOF = use -> isPhpModifierList(use);

  boolean hasPublic();

  boolean hasProtected();

  boolean hasPrivate();

  boolean hasFinal();

  boolean hasAbstract();

  boolean hasStatic();

  boolean hasReadonly();

  private static boolean isPhpModifierList(PsiElement use) {
    return use instanceof PhpModifierList;
  }
}

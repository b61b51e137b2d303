/*
 * Namespace reference element; INSTANCEOF is a shared condition that accepts only elements
 * implementing this interface, and instanceof rejects a null element.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpNamespaceReference extends PhpPsiElement {
  Condition<PsiElement> INSTANCEOF = e -> isPhpNamespaceReference(e);

  /**
   * Returns normalized fqn (with prepended "\" symbol)
   */
  String getFullName();

  private static boolean isPhpNamespaceReference(PsiElement e) {
    return e instanceof PhpNamespaceReference;
  }
}

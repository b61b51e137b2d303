/*
 * A declare statement that adds only a type-test condition to Statement.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface Declare extends Statement {
  Condition<PsiElement> INSTANCEOF = use -> use instanceof Declare;
}

/*
 * Models a case branch as a control statement, with a type-test predicate.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpCase extends ControlStatement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpCase;
}

/*
 * Marks PSI elements that are function calls, which resolve polymorphically and own a parameter
 * list.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

public interface FunctionReference extends PsiPolyVariantReference, PhpReference, PhpExpression, ParameterListOwner {
  /**
   * Predicate for picking these calls out of PSI element streams.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof FunctionReference;
}

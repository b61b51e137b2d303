/*
 * An assignment node that exposes its target and its assigned value, either of which may be null,
 * plus a type-test condition for filtering elements.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Assignment operator.
 *
 * variable = value
 */
public interface AssignmentExpression extends PhpExpression {
  @Nullable
  PhpPsiElement getVariable();

  @Nullable
  PhpPsiElement getValue();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof AssignmentExpression;
}

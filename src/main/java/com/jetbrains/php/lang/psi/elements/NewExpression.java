/*
 * Models object creation expressions, which carry constructor arguments through the parameter list
 * owner contract.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface NewExpression extends PhpExpression, ParameterListOwner {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof NewExpression;

  @Nullable
  ClassReference getClassReference();
}

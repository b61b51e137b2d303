/*
 * Models isset with a non-null array of checked expressions; INSTANCEOF is a shared condition that
 * accepts only PhpIsset elements and excludes null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface PhpIsset extends PhpExpression {
  Condition<PsiElement> INSTANCEOF = e -> isPhpIsset(e);

  PhpExpression @NotNull [] getVariables();

  private static boolean isPhpIsset(PsiElement e) {
    return e instanceof PhpIsset;
  }
}

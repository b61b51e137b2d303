/*
 * A for loop with three expression groups (initial, conditional and repeated), each returned as a
 * non-null array.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface For extends ControlStatement, PhpLoop {
  Condition<PsiElement> INSTANCEOF = use -> use instanceof For;

  PhpPsiElement @NotNull [] getInitialExpressions();

  PhpPsiElement @NotNull [] getConditionalExpressions();

  PhpPsiElement @NotNull [] getRepeatedExpressions();
}

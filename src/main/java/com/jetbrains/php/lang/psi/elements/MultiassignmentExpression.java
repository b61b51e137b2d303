/*
 * Models list-style destructuring assignments, adding access to the assigned targets on top of the
 * assignment expression contract.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * List assignment. For example: <code>list($var1, $var2, $var3) = array(...);</code>.
 */
public interface MultiassignmentExpression extends AssignmentExpression {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof MultiassignmentExpression;

  /**
   * Non-null list of the target elements on the left-hand side.
   */
  @NotNull
  List<PhpPsiElement> getVariables();
}

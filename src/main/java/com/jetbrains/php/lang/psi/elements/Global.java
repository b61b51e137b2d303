package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/**
 * Instances of this class correspond to '<b>global</b>' statements.
 */
public interface Global extends Statement {
  /**
   * Predicate for locating global statements; the variables they list are returned by
   * getVariables.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Global;

  /**
   * Returns array of global variable instances.
   *
   * @return array of global variable instances.
   */
  Variable[] getVariables();
}

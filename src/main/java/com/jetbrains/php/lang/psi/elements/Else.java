package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the PHP <code>else</code> operator within a control statement.
 *
 * <code><pre>
 * if ($condition) {
 *   echo 'true';
 * } else {
 *   echo 'false';
 * }
 * </pre></code>
 *
 * @see ElseIf
 * @see If
 *
 */
public interface Else extends Statement {
  /**
   * The body of the else branch; null when it is missing from the tree.
   */
  @Nullable
  PhpPsiElement getStatement();

  /**
   * Shared predicate for filtering PSI elements by this type.
   */
  Condition<PsiElement> INSTANCEOF = use -> use instanceof Else;
}

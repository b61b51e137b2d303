package com.jetbrains.php.lang.psi.elements;

/**
 * Instances of this class corresponds to parenthesized expression (<code>$a * ($c + $d) ...</code>)
 */
public interface ParenthesizedExpression extends PhpExpression {
  /**
   * Returns expression between parenthesis.
   *
   * @return argument expression.
   */
  PhpPsiElement getArgument();

  /**
   * Removes all parentheses (if present) and returns the internal expression; if not present - returns the current expression
   *
   * @return expression.
   */
  PhpPsiElement unparenthesize();

  /**
   * Removes all parentheses if expression has only one PhpPsiElement inside it (if present) and returns it; if there are several PhpPsiElement returns the internal expression; if expression is not in PsiElement - returns the current expression
   *
   * @return expression.
   */
  PhpPsiElement extract();
}

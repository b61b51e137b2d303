/*
 * Node filter that accepts an element only when it is a PHP expression; null and every other
 * element are rejected.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.dupLocator.util.NodeFilter;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

public class PhpExpressionFilter implements NodeFilter {
  @Override
  public boolean accepts(PsiElement element) {
    return element instanceof PhpExpression;
  }
}

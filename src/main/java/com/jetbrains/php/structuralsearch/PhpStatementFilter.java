/*
 * Node filter that accepts an element only when it is a PHP statement; null and all other elements
 * are rejected.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.dupLocator.util.NodeFilter;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

public class PhpStatementFilter implements NodeFilter {
  @Override
  public boolean accepts(PsiElement element) {
    return element instanceof Statement;
  }
}

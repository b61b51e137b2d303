/*
 * Visitor base that calls `check` once for the file and once for each visited PHP element that is
 * a scope holder. Subclasses implement only `check`.
 */
package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class PhpScopeHolderVisitor extends PhpElementVisitor {
  @Override
  public void visitPhpElement(PhpPsiElement element) {
    if (element instanceof PhpScopeHolder) {
      check((PhpScopeHolder)element);
    }
  }

  @Override
  public void visitPhpFile(PhpFile phpFile) {
    check(phpFile);
  }

  protected abstract void check(@NotNull PhpScopeHolder scopeHolder);
}

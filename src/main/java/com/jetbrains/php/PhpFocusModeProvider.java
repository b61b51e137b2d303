/*
 * Marks focus zones for the editor's focus mode in PHP files: each named class, each named
 * function or method, and each namespace becomes one zone covering its text range. The tree is
 * walked post-order, so inner zones come before the zones that enclose them.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.daemon.impl.focusMode.FocusModeProvider;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpFocusModeProvider implements FocusModeProvider {
  @Override
  public @NotNull List<? extends Segment> calcFocusZones(@NotNull PsiFile file) {
    return SyntaxTraverser.psiTraverser(file)
                          .postOrderDfsTraversal()
                          .filter(e -> applicable(e))
                          .map(e -> e.getTextRange())
                          .toList();
  }

  /**
   * Anonymous classes, closures and PhpDocMethod elements are left out, so none of them forms a
   * zone of its own and each stays inside its enclosing zone.
   */
  private static boolean applicable(PsiElement e) {
    return e instanceof PhpClass && !((PhpClass)e).isAnonymous() ||
           e instanceof Function && !((Function)e).isClosure() && !(e instanceof PhpDocMethod) ||
           e instanceof PhpNamespace;
  }
}

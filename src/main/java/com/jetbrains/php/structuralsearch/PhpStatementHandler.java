/*
 * Matching handler that compares PHP statements through their inner element rather than the
 * statement wrapper, and leaves every other pattern node to the default handler.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.psi.PsiElement;
import com.intellij.structuralsearch.impl.matcher.MatchContext;
import com.intellij.structuralsearch.impl.matcher.handlers.MatchingHandler;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;

import org.jetbrains.annotations.NotNull;

public class PhpStatementHandler extends MatchingHandler {
  @Override
  public boolean match(PsiElement patternNode, PsiElement matchedNode, @NotNull MatchContext context) {
    // a pattern statement is matched by its first child element
    if (patternNode instanceof StatementImpl) {
      // The matched node is unwrapped only when it is itself a StatementImpl; otherwise it is
      // passed as is, so a statement pattern can meet a bare element.
      return context.getMatcher().match(((Statement)patternNode).getFirstPsiChild(),
                                        matchedNode instanceof StatementImpl ? ((StatementImpl)matchedNode).getFirstPsiChild() : matchedNode);
    }
    return super.match(patternNode, matchedNode, context);
  }
}

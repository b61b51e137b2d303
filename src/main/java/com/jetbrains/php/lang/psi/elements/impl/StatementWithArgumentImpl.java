/*
 * Statement node with one argument, its first PSI child. When that child is a doc comment, the
 * next sibling that is a PHP PSI element but not a doc comment is used instead.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;

import org.jetbrains.annotations.Nullable;

public class StatementWithArgumentImpl extends StatementImpl implements StatementWithArgument
{
  /**
   * Predicate shared by the sibling search; it accepts only PHP PSI elements that are not doc
   * comments.
   */
  private static final Condition<PsiElement> ARGUMENT = element -> isArgumentCandidate(element);

  public StatementWithArgumentImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getArgument() {
    PhpPsiElement child = getFirstPsiChild();
    // A leading doc comment is skipped in favour of the next PSI sibling.
    return child instanceof PhpDocComment ? PhpPsiUtil.getNextSiblingByCondition(child, ARGUMENT) : child;
  }

  private static boolean isArgumentCandidate(PsiElement e) {
    return e instanceof PhpPsiElement && !(e instanceof PhpDocComment);
  }
}

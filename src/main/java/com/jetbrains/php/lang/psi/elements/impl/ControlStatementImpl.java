/*
 * Gives control statements a shared way to find their condition and body among their PSI children.
 * getCondition treats the first PSI child as the condition, swapping a leading doc comment for the
 * element it documents. Subclasses choose between getStatementAfterCondition and getStatement to
 * locate the body, depending on whether it follows the condition or comes last.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.Nullable;

public class ControlStatementImpl extends StatementWithArgumentImpl implements ControlStatement {

  public ControlStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PhpPsiElement getCondition() {
    return getElementSkippingPhpDoc(getFirstPsiChild());
  }

  /**
   * A doc comment in the condition slot is replaced by its owner. The result is null if that owner
   * is not a PhpPsiElement.
   */
  @Nullable
  protected PhpPsiElement getElementSkippingPhpDoc(PhpPsiElement element) {
    if (element instanceof PhpDocComment) {
      return ObjectUtils.tryCast(((PhpDocComment)element).getOwner(), PhpPsiElement.class);
    }
    return element;
  }

  /**
   * Without a condition, the first Statement child is taken. Otherwise the search moves forward
   * through the siblings that follow the condition.
   */
  public @Nullable Statement getStatementAfterCondition() {
    final PhpPsiElement condition = getCondition();

    if (condition == null) {
      return findChildByClass(Statement.class);
    }

    return (Statement)PhpPsiUtil.getNextSiblingByCondition(condition, Statement.INSTANCEOF);
  }

  @Override
  public @Nullable Statement getStatement() {
    PsiElement last = getLastChild();

    // Scans backward from the last child, so trailing non-statement tokens are skipped. The result
    // is null when there are no children.
    return last instanceof Statement ? (Statement)last : (last == null ? null : (Statement)PhpPsiUtil.getPrevSiblingByCondition(last, Statement.INSTANCEOF));
  }
}

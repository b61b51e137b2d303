package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "eval(code)".
 */
public class PhpEvalImpl extends PhpExpressionImpl implements PhpEval {
  public PhpEvalImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpEval(this);
  }

  /**
   * The expressions between the parentheses.
   */
  public PsiElement @NotNull [] getParameters() {
    List<PsiElement> parameters = new ArrayList<>();
    // Only PHP elements count. The keyword, parentheses and whitespace are skipped. The result is
    // empty when there is no argument.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement) parameters.add(child);
    }
    return parameters.toArray(PsiElement.EMPTY_ARRAY);
  }
}

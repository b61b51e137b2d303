/*
 * Models a PHP for statement by splitting its direct children into three clauses. It finds the
 * left parenthesis, the semicolons and the right parenthesis among those children, and
 * PhpPsiUtil.getPhpPsiElementsInRange collects the elements between two delimiters. When a
 * delimiter a clause needs is absent, as in incomplete code, that getter returns an empty array.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class ForImpl extends ControlStatementImpl implements For {
  public ForImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PhpPsiElement @NotNull [] getInitialExpressions() {
    final PsiElement leftParen = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.chLPAREN);
    if (leftParen != null) {
      // The initial clause ends at whichever comes first, a semicolon or the closing parenthesis,
      // so "for ($i = 0, $j = 0; ...)" yields both assignments.
      final PsiElement endRange = PhpPsiUtil.findNextSiblingOfAnyType(leftParen, PhpTokenTypes.opSEMICOLON, PhpTokenTypes.chRPAREN);
      if (endRange != null) {
        final PhpPsiElement[] phpPsiElementsInRange = PhpPsiUtil.getPhpPsiElementsInRange(leftParen, endRange);
        return phpPsiElementsInRange;
      }
    }

    PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Override
  public PhpPsiElement @NotNull [] getConditionalExpressions() {
    // The first semicolon child opens the condition clause; with no semicolon there is no
    // condition.
    final PsiElement beginRange = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opSEMICOLON);

    if (beginRange != null) {
      // The condition runs up to the next semicolon, or to the closing parenthesis if that comes
      // first.
      final PsiElement endRange = PhpPsiUtil.findNextSiblingOfAnyType(beginRange, PhpTokenTypes.opSEMICOLON, PhpTokenTypes.chRPAREN);
      if (endRange != null) {
        final PhpPsiElement[] phpPsiElementsInRange = PhpPsiUtil.getPhpPsiElementsInRange(beginRange, endRange);
        return phpPsiElementsInRange;
      }
      PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
      return elements;
    }

    PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Override
  public PhpPsiElement @NotNull [] getRepeatedExpressions() {
    final PsiElement firstSemicolon = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opSEMICOLON);
    if (firstSemicolon != null) {
      // Another semicolon is searched for, starting from the first one, so a statement with a
      // single semicolon has no repeated clause.
      final PsiElement secondSemicolon = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opSEMICOLON, firstSemicolon);
      if (secondSemicolon != null) {

        final PsiElement closeParen = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.chRPAREN, secondSemicolon);
        if (closeParen != null) {
          // In "for ($i = 0; $i < 3; $i++)" this collects "$i++".
          final PhpPsiElement[] phpPsiElementsInRange = PhpPsiUtil.getPhpPsiElementsInRange(secondSemicolon, closeParen);
          return phpPsiElementsInRange;
        }

        // Two semicolons but no closing parenthesis still gives an empty array.
        PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
        return elements;
      }
      PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
      return elements;
    }

    PhpPsiElement[] elements = PhpPsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    // Double dispatch, so visitors handle this node through visitPhpFor.
    phpElementVisitor.visitPhpFor(this);
  }
}

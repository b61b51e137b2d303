/*
 * Models a PHP foreach statement, finding its parts by position relative to the "as" keyword and
 * the "=>" arrow among its direct children. The iterated expression sits before "as", and the key
 * sits directly after "as" only when an arrow is present. The value is the last expression before
 * any body statement. getValue narrows getValueExpression to a variable, and getVariables collects
 * variables from every PSI child after the first.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForeachImpl extends ControlStatementImpl implements ForeachStatement {
  public ForeachImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PhpPsiElement getArray() {
    final PsiElement as = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwAS);
    if (as == null) {
      // With no "as", the first PSI child is still reported as the iterated expression.
      return getFirstPsiChild();
    }
    // The iterated expression is the PHP element just before "as", e.g. "$items" in "foreach
    // ($items as $v)".
    return PhpPsiElementImpl.findPrevPhpPsiElement(as);
  }

  @Override
  @Nullable
  public Variable getKey() {
    final PsiElement as = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwAS);
    final PsiElement arrow = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opHASH_ARRAY);
    // Without an arrow, as in "foreach ($a as $v)", there is no key.
    if (as != null && arrow != null) {
      final PhpPsiElement keyCandidate = PhpPsiElementImpl.findNextPhpPsiElement(as);

      // the key must directly follow 'as' (or a '&')
      final PsiElement keyPrevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(keyCandidate, true);
      // Anything else before the candidate means it does not stand in the key position.
      if (keyPrevSibling != null && !as.equals(keyPrevSibling) && !PhpPsiUtil.isOfType(keyPrevSibling, PhpTokenTypes.opBIT_AND)) {
        return null;
      }

      // A key is reported only when it is a variable and some value element follows it, as in
      // "$k => $v".
      final PhpPsiElement afterKey = keyCandidate != null ? keyCandidate.getNextPsiSibling() : null;
      if (afterKey != null && keyCandidate instanceof Variable) {
        return (Variable)keyCandidate;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public Variable getValue() {
    return ObjectUtils.tryCast(getValueExpression(), Variable.class);
  }

  @Nullable
  public PhpExpression getValueExpression() {
    final PsiElement as = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwAS);
    if (as == null) {
      return null;
    }
    // The search walks backward from the end and skips a trailing body statement, so "foreach ($a
    // as $k => $v) {}" yields "$v".
    PsiElement lastChild = getLastChild();
    if (lastChild instanceof Statement) {
      lastChild = lastChild.getPrevSibling();
    }
    while (lastChild != null) {
      if (lastChild == as) {
        // Reaching "as" without finding an expression means the value is missing.
        return null;
      }
      if (lastChild instanceof PhpExpression) {
        return (PhpExpression)lastChild;
      }
      lastChild = lastChild.getPrevSibling();
    }
    return null;
  }

  @Override
  @NotNull
  public List<Variable> getVariables() {
    // The first PSI child is skipped and every later Variable sibling is kept in order, so
    // "foreach ($a as $k => $v)" gives [$k, $v].
    final PhpPsiElement firstChild = getFirstPsiChild();
    PhpPsiElement psiElement = firstChild != null ? firstChild.getNextPsiSibling() : null;
    List<Variable> vars = new ArrayList<>();
    while (psiElement != null) {
      if (psiElement instanceof Variable) {
        vars.add((Variable)psiElement);
      }
      psiElement = psiElement.getNextPsiSibling();
    }
    return vars;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    // Double dispatch, so visitors handle this node through visitPhpForeach.
    phpElementVisitor.visitPhpForeach(this);
  }
}

/*
 * PSI element for a PHP unset construct. Its arguments are its PhpPsiElement children, exposed
 * both as arguments and as parameters. Its type is fixed to void whatever the arguments are.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnsetImpl extends PhpLanguageConstructImpl implements PhpUnset {
  public PhpUnsetImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpUnset(this);
  }

  @Override
  public PhpPsiElement @NotNull [] getArguments() {
    // Only direct children that are PhpPsiElement instances count, so other children, such as
    // tokens, are left out of the result.
    return findChildrenByClass(PhpPsiElement.class);
  }

  @Override
  public @NotNull PhpType getType() {
    // Unset yields no value, so the type stays void no matter what is passed.
    return PhpType.VOID;
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    return getArguments();
  }

  @Override
  public @Nullable PsiElement getParameter(int index) {
    // Looks the child up by its position among PhpPsiElement children, the same filter
    // getArguments uses, so indexes line up with that array.
    return PhpPsiUtil.getNthChildOfClass(this, index, PhpPsiElement.class);
  }
}

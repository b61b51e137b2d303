/*
 * Concrete message-id node built on an AST node; its only behaviour is routing visitors to the
 * message-id visit method.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogMessageId;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogMessageIdImpl extends ASTWrapperPsiElement implements ComposerLogMessageId {

  public ComposerLogMessageIdImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogMessageId(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch happens only for this language's Visitor; any other visitor is passed to the
    // base element's accept.
    if (visitor instanceof Visitor) accept((Visitor) visitor);
    else super.accept(visitor);
  }

}

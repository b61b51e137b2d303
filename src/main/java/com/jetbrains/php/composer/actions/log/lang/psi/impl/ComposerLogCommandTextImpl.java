/*
 * Concrete command-text node built on an AST node; its only behaviour is routing visitors to the
 * command-text visit method.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogCommandText;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogCommandTextImpl extends ASTWrapperPsiElement implements ComposerLogCommandText {

  public ComposerLogCommandTextImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogCommandText(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // This language's Visitor receives the typed callback; any other visitor falls back to the
    // base element's accept.
    if (visitor instanceof Visitor) accept((Visitor) visitor);
    else super.accept(visitor);
  }

}

/*
 * Concrete command node built on an AST node. It routes this language's visitors to the
 * command-specific visit method and locates its required command-text child.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogCommand;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogCommandText;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogCommandImpl extends ASTWrapperPsiElement implements ComposerLogCommand {

  public ComposerLogCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogCommand(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only this language's Visitor gets the typed callback; any other visitor goes through the
    // base element's default dispatch.
    if (visitor instanceof Visitor) accept((Visitor) visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public ComposerLogCommandText getComposerLogCommandText() {
    // Expects the child to exist; a missing command text is treated as an error rather than
    // returned as null.
    return findNotNullChildByClass(ComposerLogCommandText.class);
  }

}

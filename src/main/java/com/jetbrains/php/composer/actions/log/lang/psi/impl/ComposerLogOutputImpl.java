/*
 * Concrete output node built on an AST node; its only behaviour is routing visitors to the output
 * visit method.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogOutput;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogOutputImpl extends ASTWrapperPsiElement implements ComposerLogOutput {

  public ComposerLogOutputImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogOutput(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only this language's Visitor gets visitComposerLogOutput; other visitors use the base
    // element's accept.
    if (visitor instanceof Visitor) accept((Visitor) visitor);
    else super.accept(visitor);
  }

}

/*
 * PSI node for a settings identifier in the Composer log language, wrapping its AST node. Visitors
 * of the language's own Visitor type go to a dedicated callback, while any other visitor falls
 * back to generic element handling.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogSettingsId;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogText;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogSettingsIdImpl extends ASTWrapperPsiElement implements ComposerLogSettingsId {
  public ComposerLogSettingsIdImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogSettingsId(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Visitor) accept((Visitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull ComposerLogText getComposerLogText() {
    // The text child is looked up by class and is declared non-null, so callers never get null
    // here.
    ComposerLogText result = findNotNullChildByClass(ComposerLogText.class);
    return result;
  }
}

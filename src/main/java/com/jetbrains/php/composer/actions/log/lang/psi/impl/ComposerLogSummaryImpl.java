/*
 * PSI node for the summary in the Composer log language. It dispatches language visitors to their
 * own callback and asks a shared utility whether the logged run succeeded.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogPsiImplUtilClass;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogSummary;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class ComposerLogSummaryImpl extends ASTWrapperPsiElement implements ComposerLogSummary {
  public ComposerLogSummaryImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogSummary(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Visitor) accept((Visitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public boolean isSuccessful() {
    // Delegates the check to the shared utility class, passing this node as the subject.
    return ComposerLogPsiImplUtilClass.isSuccessful(this);
  }
}

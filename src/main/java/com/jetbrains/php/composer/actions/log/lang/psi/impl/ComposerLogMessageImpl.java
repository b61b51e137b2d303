/*
 * Concrete message node built on an AST node. Each getter locates the first child of its type
 * among this node's direct children, with only the message id required. isSuccessful passes the
 * node to the shared helper, which checks whether the summary child starts with the success
 * prefix.
 */
package com.jetbrains.php.composer.actions.log.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogCommand;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogMessage;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogMessageId;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogOutput;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogPsiImplUtilClass;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogSettingsId;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogSummary;
import com.jetbrains.php.composer.actions.log.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLogMessageImpl extends ASTWrapperPsiElement implements ComposerLogMessage {

  public ComposerLogMessageImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull Visitor visitor) {
    visitor.visitComposerLogMessage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not this language's Visitor take the base element's default path.
    if (visitor instanceof Visitor) accept((Visitor) visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public ComposerLogCommand getComposerLogCommand() {
    // Null when the message has no command child; with several, the first is returned.
    return findChildByClass(ComposerLogCommand.class);
  }

  @Override
  @NotNull
  public ComposerLogMessageId getComposerLogMessageId() {
    // The id is mandatory; a message node without one is treated as an error rather than returned
    // as null.
    return findNotNullChildByClass(ComposerLogMessageId.class);
  }

  @Override
  @Nullable
  public ComposerLogOutput getComposerLogOutput() {
    return findChildByClass(ComposerLogOutput.class);
  }

  @Override
  @Nullable
  public ComposerLogSettingsId getComposerLogSettingsId() {
    // Null when the message carries no settings id.
    return findChildByClass(ComposerLogSettingsId.class);
  }

  @Override
  @Nullable
  public ComposerLogSummary getComposerLogSummary() {
    // Null when the message has no summary, which makes isSuccessful false.
    return findChildByClass(ComposerLogSummary.class);
  }

  @Override
  public boolean isSuccessful() {
    // Delegates so the success rule lives in one place and is shared with the summary check.
    return ComposerLogPsiImplUtilClass.isSuccessful(this);
  }
}

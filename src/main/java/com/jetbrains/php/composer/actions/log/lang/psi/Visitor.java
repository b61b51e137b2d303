/*
 * Visitor over the Composer log tree, with one visit method per node type. Each type-specific
 * method falls through to visitComposerLogPsiElement, which in turn falls through to the
 * platform's visitElement. A subclass can therefore override at whatever level of detail it needs,
 * and any node it does not handle still reaches the generic handler.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class Visitor extends PsiElementVisitor {

  public void visitComposerLogCommand(@NotNull ComposerLogCommand o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogCommandText(@NotNull ComposerLogCommandText o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogMessage(@NotNull ComposerLogMessage o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogMessageId(@NotNull ComposerLogMessageId o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogOutput(@NotNull ComposerLogOutput o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogSettingsId(@NotNull ComposerLogSettingsId o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogSummary(@NotNull ComposerLogSummary o) {
    visitComposerLogPsiElement(o);
  }

  public void visitComposerLogText(@NotNull ComposerLogText o) {
    visitComposerLogPsiElement(o);
  }

  /**
   * Shared fallback; override it to treat every Composer log node the same way.
   */
  public void visitComposerLogPsiElement(@NotNull ComposerLogPsiElement o) {
    visitElement(o);
  }

}

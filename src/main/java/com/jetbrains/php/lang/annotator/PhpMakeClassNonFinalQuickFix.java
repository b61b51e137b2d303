/*
 * Removes the `final` keyword from a PHP class declaration, and can run either as an inspection
 * quick fix or as an editor intention. Both `invoke` entry points go to `removeFinalModifier`,
 * which works on the class stored as the start element. `startInWriteAction` returns false, so the
 * read-only status check runs first and only the deletion itself is wrapped in a write action.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMakeClassNonFinalQuickFix extends LocalQuickFixOnPsiElement implements IntentionAction {
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("php.make.class.non.final.quick.fix.family.name");
  }

  /**
   * Always offered as an intention; `removeFinalModifier` returns quietly when there is nothing to
   * change.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    removeFinalModifier();
  }

  /**
   * Returns without changes in three cases: the stored element is not a `PhpClass`, its file
   * cannot be made writable, or the class node has no direct `final` keyword child. Running it on
   * a class that is already non-final therefore does nothing.
   */
  private void removeFinalModifier() {
    PhpClass phpClass = ObjectUtils.tryCast(getStartElement(), PhpClass.class);
    if (phpClass == null) return;
    if (!CommonRefactoringUtil.checkReadOnlyStatus(phpClass)) return;
    ASTNode finalNode = phpClass.getNode().findChildByType(PhpTokenTypes.kwFINAL);
    if (finalNode == null) return;
    // Only this deletion needs write access, because `startInWriteAction` is false.
    WriteAction.run(() -> finalNode.getPsi().delete());
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  public PhpMakeClassNonFinalQuickFix(PhpClass aClass) {
    super(aClass);
  }

  @Override
  public @NotNull
  String getText() {
    // Falls back to the family name when the start element is not a `PhpClass`. Otherwise the
    // label names the class by its presentable fully qualified name.
    PhpClass phpClass = ObjectUtils.tryCast(getStartElement(), PhpClass.class);
    if (phpClass == null) return getFamilyName();
    return PhpBundle.message("intention.name.make.non.final", PhpLangUtil.toPresentableFQN(phpClass.getFQN()));
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    removeFinalModifier();
  }
}

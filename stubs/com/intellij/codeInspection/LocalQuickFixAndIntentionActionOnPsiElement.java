// Stand-in for the IDE platform's LocalQuickFixAndIntentionActionOnPsiElement: a fix bound to its elements that also serves as an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement extends LocalQuickFixOnPsiElement implements IntentionAction {
  protected LocalQuickFixAndIntentionActionOnPsiElement(@Nullable PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixAndIntentionActionOnPsiElement(@Nullable PsiElement startElement, @Nullable PsiElement endElement) {
    super(startElement, endElement);
  }

  @Override
  public final void invoke(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start == null || end == null) return;
    invoke(project, file, editor, start, end);
  }

  @Override
  public final boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    return start != null && end != null && start.isValid() && end.isValid() && isAvailable(project, file, editor, start, end);
  }

  /** Whether the fix applies with the given editor; by default as without one. */
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                             @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return isAvailable(project, file, startElement, endElement);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    invoke(project, file, null, startElement, endElement);
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                              @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  @Override
  public boolean startInWriteAction() { return true; }
}

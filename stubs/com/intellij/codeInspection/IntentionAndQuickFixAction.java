// Stand-in for the IDE platform's IntentionAndQuickFixAction: one action that serves both as an intention and as a quick fix.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IntentionAndQuickFixAction implements LocalQuickFix, IntentionAction {
  @Override
  public abstract @IntentionName @NotNull String getName();

  @Override
  public abstract @IntentionFamilyName @NotNull String getFamilyName();

  public abstract void applyFix(@NotNull Project project, PsiFile file, @Nullable Editor editor);

  @Override
  public @NotNull String getText() { return getName(); }

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    applyFix(project, element == null ? null : element.getContainingFile(), null);
  }

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    applyFix(project, file, editor);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) { return true; }

  @Override
  public boolean startInWriteAction() { return true; }
}

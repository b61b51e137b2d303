// Stand-in for the IDE platform's IntentionAction: an action offered at the caret (Alt+Enter).
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public interface IntentionAction extends FileModifier {
  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

  @IntentionName @NotNull String getText();

  @IntentionFamilyName @NotNull String getFamilyName();

  boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file);

  void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

  default @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return IntentionPreviewInfo.DIFF;
  }
}

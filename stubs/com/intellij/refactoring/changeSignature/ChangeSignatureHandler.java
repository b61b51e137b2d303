// Stand-in for the IDE platform's ChangeSignatureHandler: the change-signature action's handler of a language.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
  @Nullable PsiElement findTargetMember(@NotNull PsiElement element);

  default @Nullable PsiElement findTargetMember(@NotNull PsiFile file, @NotNull com.intellij.openapi.editor.Editor editor) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    return element == null ? null : findTargetMember(element);
  }

  @Nullable String getTargetNotFoundMessage();
}

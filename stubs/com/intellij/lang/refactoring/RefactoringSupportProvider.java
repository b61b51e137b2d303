// Stand-in for the IDE platform's RefactoringSupportProvider: a language's handlers for the platform's refactoring actions
// (lang.refactoringSupport extensions); null: the language has none.
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefactoringSupportProvider {
  public boolean isSafeDeleteAvailable(@NotNull PsiElement element) {
    return false;
  }

  public boolean isInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    return false;
  }

  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, @Nullable PsiElement context) {
    return false;
  }

  public @Nullable RefactoringActionHandler getIntroduceVariableHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getIntroduceConstantHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getIntroduceFieldHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getIntroduceParameterHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getExtractMethodHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getExtractInterfaceHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getExtractSuperClassHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getPullUpHandler() {
    return null;
  }

  public @Nullable RefactoringActionHandler getPushDownHandler() {
    return null;
  }

  public @Nullable ChangeSignatureHandler getChangeSignatureHandler() {
    return null;
  }
}

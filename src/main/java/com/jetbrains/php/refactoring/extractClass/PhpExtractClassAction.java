/*
 * Registers the PHP extract-class refactoring as an IDE action. Both enablement on selected
 * elements and the work itself go to one PhpExtractClassHandler instance kept for the action's
 * lifetime.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractClassAction extends BaseRefactoringAction {
  private final PhpExtractClassHandler myExtractClassHandler = new PhpExtractClassHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    // False lets the action also run on elements selected outside an editor, where
    // isEnabledOnElements decides.
    return false;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    return myExtractClassHandler.isEnabledOnElements(elements);
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    return language.isKindOf(PhpLanguage.INSTANCE);
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return myExtractClassHandler;
  }
}

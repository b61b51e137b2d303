/*
 * Renames standalone named PHP functions, excluding methods and closures. Its search options are
 * stored in the global `PhpRefactoringSettings`, and conflict checking is delegated to
 * `PhpFunctionConflictDetector`.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.validation.PhpFunctionConflictDetector;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionRenameProcessor extends PhpRenamePsiElementProcessor {

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Methods and closures are rejected, so only top-level named functions reach this processor.
    return element instanceof Function && !(element instanceof Method) && !((Function)element).isClosure();
  }

  @Override
  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_FUNCTION;
  }

  @Override
  public boolean isToSearchInComments(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_FUNCTION;
  }

  @Override
  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_FUNCTION = enabled;
  }

  @Override
  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_FUNCTION = enabled;
  }

  @Override
  public void findExistingNameConflicts(@NotNull PsiElement element,
                                        @NotNull String newName,
                                        @NotNull MultiMap<PsiElement, String> conflicts) {
    Function fun = (Function)element;
    // The detector returns a message text. A null or empty result means the new name is free, and
    // any conflict is recorded against the function being renamed.
    String conflict = new PhpFunctionConflictDetector(fun).findConflicts(newName);

    if (StringUtil.isNotEmpty(conflict)) {
      conflicts.putValue(element, conflict);
    }
  }
}

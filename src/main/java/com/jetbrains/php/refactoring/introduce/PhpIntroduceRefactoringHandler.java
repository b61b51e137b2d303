/*
 * Callback contract for reporting refactoring conflicts, answering with one of the three dialog
 * result codes.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

public interface PhpIntroduceRefactoringHandler<S extends PhpIntroduceBaseSettings> {
  int CONFLICT_DIALOG_OK = 0;
  int CONFLICT_DIALOG_CANCEL = 1;
  int CONFLICT_DIALOG_SHOW_CONFLICTS = 4;

  int reportConflicts(MultiMap<PsiElement, String> conflicts, Project project);
}

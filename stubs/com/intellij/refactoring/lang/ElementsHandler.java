// Stand-in for the IDE platform's ElementsHandler: a refactoring handler that also says whether it applies to selected elements.
package com.intellij.refactoring.lang;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

public interface ElementsHandler extends RefactoringActionHandler {
  boolean isEnabledOnElements(PsiElement[] elements);
}

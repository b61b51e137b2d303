/*
 * Base for PHP move handlers. A subclass supplies canMove, doMove and the refactoring name.
 * tryToMove runs them for a single element and refuses with an error hint when the element's file
 * is read-only.
 */
package com.jetbrains.php.refactoring.move;

import com.intellij.core.CoreBundle;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpMoveDelegateBase extends MoveHandlerDelegate {
  @Nls
  @NlsContexts.DialogTitle
  public abstract String getRefactoringName();

  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    PsiFile elementFile = element.getContainingFile();
    PsiElement[] elements = {element};
    // The element is checked with no target container; when canMove refuses, false reports the
    // element as not handled here.
    if (canMove(elements, null, reference)) {
      if (!elementFile.isWritable()) {
        String message = RefactoringBundle.getCannotRefactorMessage(
          CoreBundle.message("editing.read.only.file.hint"));
        CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), null);
        // Returns true even though nothing moved, since the attempt was handled by showing the
        // read-only hint.
        return true;
      }

      // Target container and callback are both null, leaving the choice of destination to doMove.
      doMove(project, elements, null, null);
      return true;
    }
    return false;
  }

  @Override
  public boolean supportsLanguage(@NotNull Language language) {
    return language == PhpLanguage.INSTANCE;
  }
}

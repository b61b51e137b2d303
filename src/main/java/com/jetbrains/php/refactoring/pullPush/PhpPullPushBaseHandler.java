package com.jetbrains.php.refactoring.pullPush;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts pull up or push down from the editor: the member at the caret (or the class around it)
 * is what the refactoring starts on.
 */
public abstract class PhpPullPushBaseHandler implements RefactoringActionHandler {
  @Nullable protected Editor myEditor;

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // The editor is kept for subclasses.
    myEditor = editor;
    // Without a file or an editor there is nothing at the caret, and the error hint is shown.
    PsiElement at = file == null || editor == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    // The nearest member or class around the caret.
    PsiElement target = PsiTreeUtil.getParentOfType(at, PhpClassMember.class, PhpClass.class);
    // A member outside a class cannot be pulled or pushed, so it counts as nothing found.
    if (target instanceof PhpClassMember && ((PhpClassMember)target).getContainingClass() == null) target = null;
    if (target == null || extractClass(target) == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(getErrorMessageForCaretPosition()),
                                          getRefactoringName(), getHelpId());
      return;
    }
    // Stops when the target's file cannot be made writable.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, target)) return;
    invoke(project, new PsiElement[]{target}, dataContext);
  }

  /**
   * The class the members come from: the element itself, or the class that declares it.
   */
  @Nullable
  protected static PhpClass extractClass(@Nullable PsiElement element) {
    if (element instanceof PhpClass) return (PhpClass)element;
    if (element instanceof PhpClassMember) return ((PhpClassMember)element).getContainingClass();
    // Any other element gives the class around it, or null.
    return PsiTreeUtil.getParentOfType(element, PhpClass.class);
  }

  protected abstract String getHelpId();

  protected abstract String getRefactoringName();

  protected abstract String getErrorMessageForCaretPosition();
}

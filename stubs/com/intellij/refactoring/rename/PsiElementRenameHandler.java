// Stand-in for the IDE platform's PsiElementRenameHandler: the generic rename of the named element at the caret (or given), through
// its rename processor and the rename dialog.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiElementRenameHandler implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    return getElement(dataContext) instanceof PsiNamedElement;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = dataContext == null ? null : getElement(dataContext);
    if (element == null && editor != null && file != null) element = findNamedElementAt(file, editor.getCaretModel().getOffset());
    if (element == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(
        RefactoringBundle.message("error.wrong.caret.position.symbol.to.refactor")), RefactoringBundle.message("rename.title"), null);
      return;
    }
    invoke(element, project, element, editor);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
    // More or fewer than one element does nothing here; the platform then takes the element from
    // the data context.
    if (elements.length != 1) return;
    Editor editor = dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext);
    invoke(elements[0], project, elements[0], editor);
  }

  public static void invoke(@NotNull PsiElement element, @NotNull Project project, @Nullable PsiElement nameSuggestionContext,
                            @Nullable Editor editor) {
    PsiElement substituted = RenamePsiElementProcessor.forElement(element).substituteElementToRename(element, editor);
    if (substituted == null) return;
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, substituted)) return;
    // Always a plain RenameDialog here; the platform lets the element's processor create the
    // dialog.
    new RenameDialog(project, substituted, nameSuggestionContext, editor).show();
  }

  /** Renames the element to newName at once, without asking. */
  public static void rename(@NotNull PsiElement element, @NotNull Project project, @Nullable PsiElement nameSuggestionContext,
                            @Nullable Editor editor, @NotNull String newName) {
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
    PsiElement substituted = processor.substituteElementToRename(element, editor);
    if (substituted == null || !CommonRefactoringUtil.checkReadOnlyStatus(project, substituted)) return;
    new RenameProcessor(project, substituted, newName, processor.isToSearchInComments(substituted),
                        processor.isToSearchForTextOccurrences(substituted)).run();
  }

  public static @Nullable PsiElement getElement(@NotNull DataContext dataContext) {
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    if (element != null) return element;
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    return editor != null && file != null ? findNamedElementAt(file, editor.getCaretModel().getOffset()) : null;
  }

  /** The element a reference at the offset resolves to, else the named element whose name is at the offset. */
  public static @Nullable PsiElement findNamedElementAt(@NotNull PsiFile file, int offset) {
    for (int at : new int[]{offset, offset - 1}) {
      if (at < 0) continue;
      PsiElement leaf = file.findElementAt(at);
      for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
        PsiReference reference = e.getReference();
        if (reference != null) {
          PsiElement resolved = reference.resolve();
          if (resolved != null) return resolved;
        }
        if (e instanceof PsiNamedElement && e != leaf) {
          if (e instanceof com.intellij.psi.PsiNameIdentifierOwner) {
            PsiElement identifier = ((com.intellij.psi.PsiNameIdentifierOwner)e).getNameIdentifier();
            if (identifier != null && identifier.getTextRange().containsOffset(at)) return e;
          }
          else {
            return e;
          }
        }
      }
    }
    return null;
  }
}

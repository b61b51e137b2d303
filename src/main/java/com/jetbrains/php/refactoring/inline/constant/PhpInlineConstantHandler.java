/*
 * Entry point for the PHP inline-constant refactoring. It takes the target element and the
 * PhpReference under the caret. It uses that reference to find the constant's declaration, asking
 * the user to pick one in a popup when it resolves to several, then hands off to a subclass's
 * invoke. It also offers shared helpers: an error hint, and a validate check that the reference is
 * writable, the value exists and the constant is used.
 */
package com.jetbrains.php.refactoring.inline.constant;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.core.CoreBundle;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.refactoring.inline.PhpInlineActionHandler;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInlineConstantHandler extends PhpInlineActionHandler {
  /**
   * Passed as the help id to every error hint, so the hints carry none.
   */
  private static final String REFACTORING_HELP_ID = null;

  public void inlineElement(final Project project, final Editor editor, final PsiElement element) {
    if (element == null) {
      showErrorHint(project, editor, PhpBundle.message("refactoring.inline.constant.cannot.extract.value"));
      return;
    }
    // Null when there is no reference at the caret or it is not a PhpReference.
    final PhpReference reference = ObjectUtils.tryCast(TargetElementUtil.findReference(editor), PhpReference.class);
    // A declaration target, or no reference to resolve, goes straight to invoke. Otherwise the
    // target is found by resolving the reference.
    if (reference == null || element instanceof Constant || element instanceof ClassConstImpl) {
      invoke(project, editor, element, reference);
    }
    else {
      // Zero results show an error, one is used directly, and more than one opens the chooser.
      final Collection<? extends PhpNamedElement> elements = reference.resolveGlobal(false);
      if (elements.isEmpty()) {
        showErrorHint(project, editor, PhpBundle.message("refactoring.inline.constant.cannot.extract.value"));
      }
      else if (elements.size() == 1) {
        invoke(project, editor, ContainerUtil.getFirstItem(elements), reference);
      }
      else {
        showDeclarationChooser(project, editor, reference, elements);
      }
    }
  }

  private void showDeclarationChooser(final Project project,
                                      final Editor editor,
                                      final @Nullable PhpReference reference,
                                      final @NotNull Collection<? extends PhpNamedElement> elements) {
    // Wraps the call to the subclass's invoke so the popup callback can reach it with the captured
    // editor and reference.
    Pass<PsiElement> callback = new Pass<PsiElement>() {
      @Override
      public void pass(PsiElement constant) {
        PhpInlineConstantHandler.this.invoke(project, editor, constant, reference);
      }
    };

    final JBPopup popup = JBPopupFactory.getInstance().createPopupChooserBuilder(new ArrayList<>(elements))
                          .setTitle(CodeInsightBundle.message("declaration.navigation.title"))
                          .setMovable(false)
                          .setResizable(false)
                          .setRequestFocus(true)
                          .setRenderer(new DefaultPsiElementCellRenderer())
                          .setItemChosenCallback((expr) -> {
                            // The chosen element may have been invalidated while the popup was
                            // open, and an invalid choice is dropped without a message.
                            if (expr.isValid()) {
                              callback.pass(expr);
                            }
                          })
                          .createPopup();

    popup.showInBestPositionFor(editor);
  }

  protected abstract void invoke(Project project,
                                 Editor editor,
                                 @NotNull PsiElement element,
                                 @Nullable PhpReference reference);

  public static void showErrorHint(final Project project, final Editor editor, final @NlsContexts.DialogMessage String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(message),
                                        getRefactoringName(), REFACTORING_HELP_ID);
  }

  /**
   * Checks run in order: the reference's file can be written, the constant has a value, and it has
   * at least one project usage. The first failure shows a hint and returns false.
   */
  public static boolean validate(Project project,
                                 Editor editor,
                                 @NotNull PhpNamedElement constant,
                                 @Nullable PsiElement constantValue,
                                 @Nullable PhpReference reference) {
    if (reference != null && !CommonRefactoringUtil.checkReadOnlyStatus(project, reference)) {
      showErrorHint(project, editor, CoreBundle.message("editing.read.only.file.hint"));
      return false;
    }

    if (constantValue == null) {
      showErrorHint(project, editor, PhpBundle.message("refactoring.inline.constant.cannot.extract.value"));
      return false;
    }

    // A single hit is enough to prove the constant is used, so the search stops at the first one.
    final PsiReference next = ReferencesSearch.search(constant, ProjectScope.getProjectScope(project), false).findFirst();
    if (next == null) {
      showErrorHint(project, editor, PhpBundle.message("refactoring.inline.constant.is.never.used", constant.getName()));
      return false;
    }

    return true;
  }

  public static @NlsContexts.DialogTitle String getRefactoringName() {
    return PhpBundle.message("refactoring.inline.constant.name");
  }
}

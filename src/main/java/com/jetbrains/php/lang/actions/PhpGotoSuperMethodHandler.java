/*
 * Implements go-to-super from the caret. It finds the enclosing named element, then collects every
 * super method of a method, or the immediate parents of a class. A single result is opened
 * directly, and several results are shown in a chooser popup. In dumb mode it shows an error
 * message instead of resolving the hierarchy. The handler runs outside a write action.
 */
package com.jetbrains.php.lang.actions;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpGotoSuperMethodHandler implements LanguageCodeInsightActionHandler {
  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    // Offered in every file; elements that are not PHP named elements are filtered out in invoke.
    return true;
  }

  @Override
  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file) {
    final int offset = editor.getCaretModel().getOffset();
    final PsiElement at = file.findElementAt(offset);
    PhpNamedElement phpNamedElement = PsiTreeUtil.getParentOfType(at, PhpNamedElement.class);
    if (phpNamedElement == null) {
      return;
    }
    final List<PhpNamedElement> results = new ArrayList<>(1);
    // The hierarchy lookups rely on indexes, which are unavailable while indexing runs, so the
    // action stops here with a message.
    if (DumbService.getInstance(project).isDumb()) {
      final String message = PhpBundle.message("navigation.goto.super.method.is.not.available");
      ApplicationManager.getApplication().invokeLater(() -> {
        // An editor component without a root pane has no window to anchor a hint to, so a dialog
        // is shown instead.
        if (editor.getComponent().getRootPane() == null) {
          Messages.showMessageDialog(project, message, CommonBundle.getErrorTitle(), Messages.getErrorIcon());
        }
        else {
          HintManager.getInstance().showErrorHint(editor, message);
        }
      });
      return;
    }

    if (phpNamedElement instanceof Method) {
      Method method = (Method)phpNamedElement;

      PhpClassHierarchyUtils.processSuperMethods(method, (resolvedMethod, subClass, baseClass) -> {
        results.add(resolvedMethod);

        // Returning true keeps the processor going, so every super method is collected rather than
        // just the first.
        return true;
      });

    }
    else if (phpNamedElement instanceof PhpClass) {
      results.addAll(PhpClassHierarchyUtils.getImmediateParents((PhpClass)phpNamedElement));
    }

    // Named elements that are neither methods nor classes leave the list empty, and then nothing
    // happens.
    if (results.size() == 1) {
      results.get(0).navigate(true);
    }
    else if (results.size() > 0) {
      // Only one branch fills the list, so the first result's type decides the popup title for all
      // of them.
      NavigationUtil.getPsiElementPopup(PsiUtilCore.toPsiElementArray(results),
                                        results.get(0) instanceof Method ? PhpBundle.message("choose.super.method") :
                                        PhpBundle.message("choose.super.class.or.interface")).showInBestPositionFor(editor);
    }
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}

/*
 * Base for quick fixes that offer several navigation targets: showPopup lists them in a chooser
 * positioned for the anchor's editor and navigates to the chosen item with focus.
 * startInWriteAction is final and returns false, so no subclass runs inside a write action.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiEditorUtil;
import com.jetbrains.php.lang.findUsages.PhpGotoTargetRendererProvider;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpNavigateToMultipleElementsQuickFixBase implements LocalQuickFix {
  protected void showPopup(@NotNull PsiElement anchor, List<? extends Navigatable> declaration, @Nls final String message) {
    final Editor editor = PsiEditorUtil.findEditor(anchor);
    // When no editor shows the anchor, nothing is displayed and no error is raised.
    if (editor == null) return;
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(declaration)
      .setRenderer(new PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer(false))
      .setItemChosenCallback(item -> item.navigate(true))
      .setTitle(message)
      .createPopup()
      .showInBestPositionFor(editor);
  }

  @Override
  public final boolean startInWriteAction() {
    return false;
  }
}

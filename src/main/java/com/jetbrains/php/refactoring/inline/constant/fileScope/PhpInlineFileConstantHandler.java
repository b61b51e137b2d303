/*
 * Starts inlining of a file-level PHP constant: it decides whether the action applies, then
 * validates the constant's value and opens the shared inline-constant dialog.
 */
package com.jetbrains.php.refactoring.inline.constant.fileScope;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantDialog;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineFileConstantHandler extends PhpInlineConstantHandler {

  public boolean canInlineElement(PsiElement element) {
    if (element instanceof Constant) {
      return true;
    }

    // Besides a Constant declaration, any element with a ConstantReference in its parent chain is
    // accepted, so the action is offered at usages as well.
    final PsiElement reference = PhpPsiUtil.getParentByCondition(element, false, psiElement -> psiElement instanceof ConstantReference);
    return reference != null;
  }

  @Override
  public void invoke(Project project, Editor editor, @NotNull PsiElement element, @Nullable PhpReference reference) {
    // Only a Constant is handled here; any other element returns without validating or showing a
    // dialog.
    if (!(element instanceof Constant)) return;
    final Constant constant = (Constant)element;
    if (!validate(project, editor, constant, constant.getValue(), reference)) return;

    PhpInlineConstantDialog dialog = new PhpInlineConstantDialog(project, constant, reference);
    dialog.show();
  }
}

/*
 * Starts inlining of a PHP class constant: only ClassConstImpl elements qualify, the inherited
 * validate check runs against the constant's default value and the optional reference at the
 * caret, and the shared inline-constant dialog opens only when that check passes.
 */
package com.jetbrains.php.refactoring.inline.constant.classScope;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantDialog;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineClassConstantHandler extends PhpInlineConstantHandler {
  public boolean canInlineElement(PsiElement element) {
    return element instanceof ClassConstImpl;
  }

  @Override
  public void invoke(Project project, Editor editor, @NotNull PsiElement element, @Nullable PhpReference reference) {
    // The cast relies on callers offering only elements that canInlineElement accepted.
    final ClassConstImpl constant = (ClassConstImpl)element;
    if (!validate(project, editor, constant, constant.getDefaultValue(), reference)) return;

    PhpInlineConstantDialog dialog = new PhpInlineConstantDialog(project, constant, reference);
    dialog.show();
  }
}

/*
 * Base for internal actions on PHP files that act on the PSI element matching the editor
 * selection. A subclass passes the element class it wants, and the file type is fixed to PHP
 * files.
 */
package com.jetbrains.php.internal;

import com.intellij.internal.SelectionBasedPsiElementInternalAction;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public abstract class PhpPsiElementInternalAction<T extends PsiElement> extends SelectionBasedPsiElementInternalAction<T> {

  protected PhpPsiElementInternalAction(@NotNull Class<T> aClass) {
    super(aClass, PhpFile.class);
  }

  @Override
  protected T getElementFromSelection(@NotNull PsiFile file, @NotNull SelectionModel selectionModel) {
    final int selectionStart = selectionModel.getSelectionStart();
    final int selectionEnd = selectionModel.getSelectionEnd();
    //noinspection unchecked
    return PhpPsiUtil.findElementOfClassAtRange(file, selectionStart, selectionEnd, myClass, true, true);
  }
}

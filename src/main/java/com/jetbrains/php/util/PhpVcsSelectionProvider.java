/*
 * Supplies the VCS history selection for PHP code. From the editor in the data context it finds
 * the targeted PSI element and maps that element's type to a localized "show history for" label.
 * It then returns the element's text range in the file's document. It returns null when there is
 * no editor or target, when the element is invalid or not a handled kind, or when the range, file
 * or document is missing or invalid.
 */
package com.jetbrains.php.util;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vcs.VcsBundle;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.vcsUtil.VcsSelection;
import com.intellij.vcsUtil.VcsSelectionProvider;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVcsSelectionProvider implements VcsSelectionProvider {
  @Nullable
  public VcsSelection getSelection(@NotNull final DataContext context) {
    final Editor editor = CommonDataKeys.EDITOR.getData(context);
    if (editor != null) {
      final PsiElement psiElement = TargetElementUtil.findTargetElement(editor,
                                                                        TargetElementUtil.ELEMENT_NAME_ACCEPTED);
      if (psiElement != null) {
        if (!psiElement.isValid()) {
          return null;
        }

        String historyTarget = null;
        // The chain stops at the first match, so a more specific type must come before any type it
        // extends. Elements of none of these types leave historyTarget null and get no selection.
        if (psiElement instanceof PhpClass) {
          historyTarget = VcsBundle.message("action.name.show.history.for.class");
        }
        else if (psiElement instanceof Field) {
          historyTarget = VcsBundle.message("action.name.show.history.for.field");
        }
        else if (psiElement instanceof Method) {
          historyTarget = VcsBundle.message("action.name.show.history.for.method");
        }
        else if (psiElement instanceof Function) {
          historyTarget = VcsBundle.message("action.name.show.history.for.function");
        }
        // GroupStatement should be checked before Statement
        else if (psiElement instanceof GroupStatement) {
          historyTarget = VcsBundle.message("action.name.show.history.for.code.block");
        }
        else if (psiElement instanceof Statement) {
          historyTarget = VcsBundle.message("action.name.show.history.for.statement");
        }
        if (historyTarget != null) {
          // The range spans the whole element's text, such as a full method declaration, not only
          // its name.
          final TextRange tr = psiElement.getTextRange();
          if (tr == null) {
            return null;
          }
          // File existence, file validity and document are checked in turn, and any failure yields
          // null rather than a partial selection.
          final VirtualFile file = psiElement.getContainingFile().getVirtualFile();
          if (file == null) {
            return null;
          }
          if (!file.isValid()) {
            return null;
          }
          final Document doc = FileDocumentManager.getInstance().getDocument(file);
          if (doc == null) {
            return null;
          }
          return new VcsSelection(doc, tr, historyTarget);
        }
      }
    }
    return null;
  }
}

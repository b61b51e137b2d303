/*
 * Fixes the letter case of a reference's name by overwriting the name's text in the document with
 * a stored resolved name. `doSimpleComittedReplace` performs that edit and commits the document so
 * the PSI matches it; `simpleUncomittedReplace` only edits the document.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.NotNull;

public abstract class PhpCaseSensitiveQuickFix extends PhpQuickFixBase{
  public static final String NAME = "quickfix.case.sensitive.name";
  /**
   * The name text written over the reference's name node.
   */
  protected String myResolvedName;

  public PhpCaseSensitiveQuickFix(String resolvedName) {
    myResolvedName = resolvedName;
  }

  /**
   * Does nothing when the file has no document. Otherwise the document is committed right after
   * the edit, so later PSI reads see the new name.
   */
  public void doSimpleComittedReplace(@NotNull Project project, PhpReference reference) {
    final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    final Document document = documentManager.getDocument(reference.getContainingFile());
    if (document != null) {
      simpleUncomittedReplace(reference, myResolvedName, document);
      documentManager.commitDocument(document);
    }
  }

  /**
   * A null document or a reference without a name node leaves the text unchanged. Only the name
   * node's range is replaced, so any qualifier before the name is kept.
   */
  public static void simpleUncomittedReplace(PhpReference reference, String resolvedName, Document document) {
    if (document != null) {
      final ASTNode nameNode = reference.getNameNode();
      if (nameNode != null) {
        final TextRange textRange = nameNode.getTextRange();
        document.replaceString(textRange.getStartOffset(), textRange.getEndOffset(), resolvedName);
      }
    }
  }
}

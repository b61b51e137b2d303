/*
 * Computes where the editor may wrap a PHP line, keeping hard wraps from splitting a string
 * literal that contains the preferred wrap offset. calculateWrapPosition delegates to the default
 * strategy. For non-soft wraps it first asks getMinWrapPosition for the end of the STRING element
 * around maxPreferredOffset, and moves the search start up to that end. Soft wraps skip the PSI
 * lookup entirely.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.DefaultLineWrapPositionStrategy;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLineWrapPositionStrategy extends DefaultLineWrapPositionStrategy {

  @Override
  public int calculateWrapPosition(@NotNull Document document,
                                   @Nullable Project project,
                                   int startOffset, int endOffset,
                                   int maxPreferredOffset,
                                   boolean allowToBeyondMaxPreferredOffset,
                                   boolean isSoftWrap) {
    int minWrapPosition = startOffset;
    if (!isSoftWrap) {
      // Hard wraps need the PSI tree, so without a project the method gives up with -1, meaning no
      // wrap position.
      if (project == null) return -1;
      // Example: startOffset 10 and a string spanning 20..50 around the preferred offset 40 give a
      // search start of 50. When getMinWrapPosition returns -1, the max keeps startOffset.
      minWrapPosition = Math.max(startOffset, getMinWrapPosition(document, project, maxPreferredOffset));
    }
    return super.calculateWrapPosition(document, project, minWrapPosition, endOffset,
                                       maxPreferredOffset, allowToBeyondMaxPreferredOffset, isSoftWrap);
  }

  private static int getMinWrapPosition(@NotNull Document document, @NotNull Project project, int offset) {
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(project);
    // The document is committed first so the PSI tree matches the current text before
    // findElementAt runs.
    if (docManager.isUncommited(document)) docManager.commitDocument(document);
    PsiFile psiFile = docManager.getPsiFile(document);
    if (psiFile != null) {
      PsiElement currElement = psiFile.findElementAt(offset);
      // Walks up from the leaf at the offset to the first ancestor whose node type is a PHP
      // STRING; the condition rejects null elements and elements without an AST node.
      PsiElement parent = PhpPsiUtil.getParentByCondition(currElement, element -> {
        if (element != null) {
          ASTNode node = element.getNode();
          return node != null && node.getElementType() == PhpElementTypes.STRING;
        }
        return false;
      });
      if (parent != null) {
        return parent.getTextRange().getEndOffset();
      }
    }
    // -1 covers both a missing PSI file and an offset outside any string, and the caller's max
    // turns it back into startOffset.
    return -1;
  }
}

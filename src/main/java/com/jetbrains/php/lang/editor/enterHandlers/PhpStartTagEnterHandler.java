/*
 * Handles Enter right after a PHP opening tag that follows HTML markup, when the parser reports a
 * missing statement straight after the tag. It inserts a blank line and a closing tag, re-indents
 * the three affected lines, and puts the caret on the blank line between them.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public class PhpStartTagEnterHandler extends PhpEnterHandlerBase {
  @Override
  public boolean beforeEnter(@NotNull PsiFile file,
                             @NotNull Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull Project project,
                             @NotNull Document document,
                             int lineNumber,
                             int caret,
                             @NotNull PsiElement elementAt) {
    ASTNode node;
    if ((node = elementAt.getNode()) != null && node.getElementType() == PHP_OPENING_TAG) {
      final PsiElement prevElement = elementAt.getPrevSibling();

      // Only tags that are preceded by an HTML element are handled.
      if (!PhpPsiUtil.isOfType(prevElement, PhpElementTypes.HTML)) {
        return false;
      }

      if (isClosingTagNeeded(elementAt)) {
        // The caret must lie past the start of the tag.
        if (elementAt.getTextOffset() < caret) {
          // For "<?php|" the result is "<?php", then a blank line, then " ?>", with the caret
          // placed at the offset returned for the blank line.
          EditorModificationUtil.insertStringAtCaret(editor, "\n\n ?>");
          indentLine(project, document, lineNumber);

          final int offset = indentLine(project, document, lineNumber + 1);
          indentLine(project, document, lineNumber + 2);

          editor.getCaretModel().moveToOffset(offset);
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    return EnterHandlerDelegate.Result.Stop;
  }

  /**
   * The closing tag is needed only when the sibling right after the tag is a parse error whose
   * message equals the bundle's "statement expected" text.
   */
  private static boolean isClosingTagNeeded(PsiElement element) {
    if (element == null) return false;
    final PsiElement next = element.getNextSibling();
    return (next instanceof PsiErrorElement && PhpBundle.message("parsing.error.statement.expected").equals(((PsiErrorElement)next).getErrorDescription()));
  }
}

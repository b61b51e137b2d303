package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Enter right after a closing "?>" tag starts a line of the template text, not of PHP code: the new
 * line keeps the indentation of the current line instead of the PHP code's indentation.
 */
public class PhpEndTagEnterHandler extends PhpEnterHandlerBase {
  @Override
  public boolean beforeEnter(@NotNull PsiFile file,
                             @NotNull Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull Project project,
                             @NotNull Document document,
                             int lineNumber,
                             int caret,
                             @NotNull PsiElement elementAt) {
    ASTNode node = elementAt.getNode();
    // The handler acts only when the caret is right at the end of "?>"; some elements have no AST
    // node.
    if (node == null || node.getElementType() != PHP_CLOSING_TAG || elementAt.getTextRange().getEndOffset() != caret) {
      return false;
    }
    int lineStart = document.getLineStartOffset(lineNumber);
    // Only the text of the line up to the caret is read.
    String line = document.getText(new TextRange(lineStart, caret));
    int indentEnd = 0;
    while (indentEnd < line.length() && (line.charAt(indentEnd) == ' ' || line.charAt(indentEnd) == '\t')) indentEnd++;
    // The text is inserted directly, so the PHP code's indentation is never applied.
    EditorModificationUtil.insertStringAtCaret(editor, "\n" + line.substring(0, indentEnd));
    return true;
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    // Stop: no other Enter handler changes the line after this one.
    return EnterHandlerDelegate.Result.Stop;
  }
}

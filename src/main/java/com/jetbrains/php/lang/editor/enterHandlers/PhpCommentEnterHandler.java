/*
 * Handles Enter inside a C-style block comment in PHP code. It first checks that the caret lies
 * inside the comment and on the given line, then takes the indentation from the whitespace before
 * the comment. Depending on whether the comment is closed and what precedes the caret, it inserts
 * a new line through CommentInserter, optionally starting with "* ". For an unclosed comment it
 * also writes the closing delimiter and moves the caret back up.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCommentEnterHandler extends PhpEnterHandlerBase {
  private static final String END_OF_COMMENT = "*/";

  @Override
  public boolean beforeEnter(@NotNull final PsiFile file,
                             @NotNull final Editor editor,
                             @NotNull final DataContext dataContext,
                             @NotNull final Project project,
                             @NotNull final Document document,
                             final int lineNumber,
                             final int caret,
                             @NotNull final PsiElement comment) {

    ASTNode commentNode = comment.getNode();
    if (commentNode == null || commentNode.getElementType() != C_STYLE_COMMENT) {
      return false;
    }
    if (comment.getTextRange().getStartOffset() >= caret) {
      return false;
    }
    if (comment.getText().endsWith(END_OF_COMMENT) && comment.getTextRange().getEndOffset() <= caret) {
      return false;
    }
    final PsiWhiteSpace whiteSpaceBefore = getWhitespaceBefore(comment);
    String whitespace = "";
    if (whiteSpaceBefore != null) {
      whitespace = whiteSpaceBefore.getText();
      whitespace = StringUtil.trimEnd(whitespace, "\n");
      // Keeps only the text after the last line break, e.g. "\n\n    " gives "    ", while "  \n"
      // loses its trailing break and stays "  ".
      int lastLfPos = whitespace.lastIndexOf('\n');
      if (lastLfPos > -1) {
        whitespace = whitespace.substring(lastLfPos + 1);
      }
    }
    final CommentInserter commentInserter = new CommentInserter(project, document, editor, lineNumber);
    final int lineStart = document.getLineStartOffset(lineNumber);
    final int lineEnd = document.getLineEndOffset(lineNumber);
    if (lineStart > caret || lineEnd < caret) {
      return false;
    }
    final String lineBeforeCaret = StringUtil.trimLeading(document.getText(new TextRange(lineStart, caret)));
    final String lineAfterCaret = document.getText(new TextRange(caret, lineEnd)).trim();
    final boolean addAsterisk = lineBeforeCaret.startsWith("*") || "/*".equals(lineBeforeCaret);

    if (comment.getText().endsWith(END_OF_COMMENT) &&
        comment.getTextOffset() + comment.getText().lastIndexOf("/*") < caret) {

      commentInserter.insertLine(whitespace, "", addAsterisk, false, addAsterisk ? "* " : "");
    }
    else if (addAsterisk) {
      commentInserter.insertLine(whitespace, "\n" + whitespace + " */", true, false, "* ");
      editor.getCaretModel().moveCaretRelatively(0, -1, false, false, true);
    }
    else if (lineBeforeCaret.trim().equals("/*") && lineAfterCaret.isEmpty()) {
      commentInserter.insertLine(whitespace, "\n" + whitespace + END_OF_COMMENT, false, false, "");
      editor.getCaretModel().moveCaretRelatively(-END_OF_COMMENT.length(), -1, false, false, true);
    }
    else {
      commentInserter.insertLine(whitespace, "", false, false, "");
    }
    commentInserter.commitChanges();
    return true;
  }

  @Nullable
  private static PsiWhiteSpace getWhitespaceBefore(@NotNull PsiElement element) {
    // Climbs to ancestors while the element has no whitespace sibling before it, stopping at the
    // file, so a comment that opens its parent still gets the parent's leading whitespace.
    final PsiElement prev = element.getPrevSibling();
    if (prev instanceof PsiWhiteSpace) {
      return (PsiWhiteSpace)prev;
    }
    final PsiElement parent = element.getParent();
    if (parent == null || parent instanceof PsiFile) {
      return null;
    }
    return getWhitespaceBefore(parent);
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    return EnterHandlerDelegate.Result.Stop;
  }
}

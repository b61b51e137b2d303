package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import org.jetbrains.annotations.NotNull;

/**
 * Continues a PHPDoc comment on Enter: a new line starts with the comment's " * ", and Enter right
 * after an unclosed "/**" also adds the closing " * /" line below the caret.
 */
public class PhpDocEnterHandler extends PhpEnterHandlerBase {
  private static final String DOC_START = "/**";
  private static final String END_OF_COMMENT = "*/";

  @Override
  public boolean beforeEnter(@NotNull PsiFile file,
                             @NotNull Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull Project project,
                             @NotNull Document document,
                             int lineNumber,
                             int caret,
                             @NotNull PsiElement elementAt) {
    // Not strict, so elementAt may itself be the comment.
    PhpDocComment comment = PsiTreeUtil.getParentOfType(elementAt, PhpDocComment.class, false);
    if (comment == null) return false;
    TextRange range = comment.getTextRange();
    // Enter before the comment or after its end is not inside it.
    if (range.getStartOffset() >= caret) return false;
    boolean closed = comment.getText().endsWith(END_OF_COMMENT) && comment.getTextLength() > DOC_START.length();
    // Enter at or after a closed comment's end is outside it.
    if (closed && range.getEndOffset() <= caret) return false;

    int lineStart = document.getLineStartOffset(lineNumber);
    int lineEnd = document.getLineEndOffset(lineNumber);
    // The caret must lie on the given line.
    if (lineStart > caret || lineEnd < caret) return false;
    // The indentation is that of the line the comment starts on.
    int commentLine = document.getLineNumber(range.getStartOffset());
    String indent = document.getText(new TextRange(document.getLineStartOffset(commentLine), range.getStartOffset()));
    if (!indent.isBlank()) indent = "";

    String lineBeforeCaret = StringUtil.trimLeading(document.getText(new TextRange(lineStart, caret)));
    CommentInserter inserter = new CommentInserter(project, document, editor, lineNumber);
    if (!closed && DOC_START.equals(lineBeforeCaret.trim())) {
      // A fresh "/**": the body line gets the caret and the comment is closed below it.
      inserter.insertLine(indent, "\n" + indent + " " + END_OF_COMMENT, true, false, "* ");
      editor.getCaretModel().moveCaretRelatively(0, -1, false, false, true);
    }
    else {
      inserter.insertLine(indent, "", true, false, "* ");
    }
    // The edits take effect only here.
    inserter.commitChanges();
    return true;
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    // Stop: no other Enter handler runs after this one.
    return EnterHandlerDelegate.Result.Stop;
  }
}

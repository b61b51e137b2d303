// Stand-in for the IDE platform's LineMover: moves the lines at the caret (or selection) past the line above or below.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class LineMover extends StatementUpDownMover {
  @Override
  public boolean checkAvailable(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down) {
    Document document = editor.getDocument();
    int startLine;
    int endLine;
    if (editor.getSelectionModel().hasSelection()) {
      startLine = document.getLineNumber(editor.getSelectionModel().getSelectionStart());
      int end = editor.getSelectionModel().getSelectionEnd();
      endLine = document.getLineNumber(end) + 1;
      if (end > 0 && end == document.getLineStartOffset(document.getLineNumber(end)) && endLine - 1 > startLine) endLine--;
    }
    else {
      startLine = document.getLineNumber(editor.getCaretModel().getOffset());
      endLine = startLine + 1;
    }
    info.toMove = new LineRange(startLine, endLine);
    if (down ? endLine >= document.getLineCount() : startLine == 0) return info.prohibitMove();
    info.toMove2 = down ? new LineRange(endLine, endLine + 1) : new LineRange(startLine - 1, startLine);
    return true;
  }
}

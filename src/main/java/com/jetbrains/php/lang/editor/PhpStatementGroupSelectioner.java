/*
 * For Extend Selection on a braced PHP statement group, offers one range that covers the whole
 * lines between the braces and leaves out the lines holding the braces.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.GroupStatement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpStatementGroupSelectioner extends ExtendWordSelectionHandlerBase {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e instanceof GroupStatement;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e,
                                @NotNull CharSequence editorText,
                                int cursorOffset,
                                @NotNull Editor editor) {
    ASTNode lbrace = e.getNode().findChildByType(PhpTokenTypes.chLBRACE);
    ASTNode rbrace = e.getNode().findChildByType(PhpTokenTypes.chRBRACE);
    // A group missing either brace gets no extra range.
    if (lbrace == null || rbrace == null) {
      return Collections.emptyList();
    }

    // The scan goes from just past `{` to the next newline and then past every consecutive
    // newline, so blank lines are skipped and start lands on the first character of the first body
    // line.
    int start = CharArrayUtil.shiftForwardUntil(editorText, lbrace.getTextRange().getEndOffset(), "\n");
    start = CharArrayUtil.shiftForward(editorText, start, "\n");
    // Scanning backward from `}` stops at the newline that ends the last body line. Example: for
    // "{\n  a;\n}" start is 2 and end is 6, and the range 2..7 is "  a;\n", including that
    // newline.
    int end = CharArrayUtil.shiftBackwardUntil(editorText, rbrace.getTextRange().getStartOffset(), "\n");
    // When both braces share a line, as in `{ a; }`, start passes the closing brace and end falls
    // before the opening one, so no range is offered.
    if (end > start) {
      return new SmartList<>(new TextRange(start, end + 1));
    }
    else {
      return Collections.emptyList();
    }
  }
}

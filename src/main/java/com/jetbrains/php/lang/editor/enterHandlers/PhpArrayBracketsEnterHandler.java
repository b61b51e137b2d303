/*
 * Handles Enter pressed right after the opening bracket of an empty short array literal. The
 * newline inserted here pushes the closing bracket onto the next line, which is then indented.
 * Because getNextAction returns Continue, the remaining Enter handling still runs afterwards.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public class PhpArrayBracketsEnterHandler extends PhpEnterHandlerBase {

  @Override
  public boolean beforeEnter(@NotNull final PsiFile file,
                             @NotNull final Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull final Project project,
                             @NotNull final Document document,
                             final int lineNumber,
                             final int caret,
                             @NotNull final PsiElement elementAt) {
    if (!PhpPsiUtil.isOfType(elementAt, PhpTokenTypes.chLBRACKET)) {
      return false;
    }
    final PsiElement parent = elementAt.getParent();
    final PsiElement next = elementAt.getNextSibling();
    // The bracket's next sibling must itself be "]", so "[]" qualifies but "[ ]" does not, since
    // there the whitespace would be the sibling; the null checks cover a bracket with no parent or
    // nothing after it.
    if (parent != null && next != null && PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_CREATION_EXPRESSION) && PhpPsiUtil.isOfType(next, PhpTokenTypes.chRBRACKET)) {
      EditorModificationUtil.insertStringAtCaret(editor, "\n");
      // After the insert the closing bracket sits on lineNumber + 1, so that line, not the caret's
      // original one, is re-indented.
      indentLine(project, document, lineNumber + 1);
      return true;
    }
    return false;
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    return EnterHandlerDelegate.Result.Continue;
  }
}

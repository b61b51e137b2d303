/*
 * Handles Enter on the line where a heredoc or nowdoc opens. If the literal has no end token, or
 * its contents repeat an opening marker with the same name, the handler inserts a blank line
 * followed by the closing label and moves the caret onto that blank line. If the literal is
 * already closed, it only inserts a newline with the end tag's indentation.
 */
package com.jetbrains.php.lang.editor.enterHandlers;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class PhpHeredocEnterHandler extends PhpEnterHandlerBase {

  @Override
  public boolean beforeEnter(@NotNull PsiFile file,
                             @NotNull Editor editor,
                             @NotNull DataContext dataContext,
                             @NotNull Project project,
                             @NotNull Document document,
                             int lineNumber,
                             int caret,
                             @NotNull PsiElement elementAt) {
    // Acts only when the caret is on the same line as the heredoc start token.
    if (PhpPsiUtil.isOfType(elementAt, HEREDOC_START)
        && lineNumber == document.getLineNumber(elementAt.getTextOffset())) {
      final PsiElement parent = elementAt.getParent();
      if (parent instanceof StringLiteralExpression) {
        final StringLiteralExpression string = (StringLiteralExpression)parent;
        final String name = string.getName();
        if (name != null) {
          // An inner "<<<NAME" with the same label means the end token found by the parser really
          // belongs to that inner literal, so this one still needs its own closing label.
          if (!PhpPsiUtil.isOfType(string.getLastChild(), HEREDOC_END) || containsHeredocOrNowdoc(string, name)) {
            // Inside an argument list no semicolon follows. For label EOT as a call argument,
            // "\n\nEOT\n" is inserted; elsewhere "\n\nEOT;\n" is inserted.
            String endOfString = string.getParent() instanceof ParameterList ? "\n" : ";\n";
            EditorModificationUtil.insertStringAtCaret(editor, "\n\n" + name + endOfString);
            // Moves up two lines, from after the inserted text onto the empty line between the
            // opener and the new closing label.
            editor.getCaretModel().moveCaretRelatively(0, -2, false, false, true);
            return true;
          }
          if (PhpPsiUtil.isOfType(string.getLastChild(), HEREDOC_END)) {
            EditorModificationUtil.insertStringAtCaret(editor, "\n" + PhpFlexibleHeredocHelper.getEndTagIndent(string));
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean containsHeredocOrNowdoc(@NotNull final StringLiteralExpression string, @NotNull final String name) {
    // checks whether the contents hold a heredoc or nowdoc start with the same name
    final Pattern heredocNowdocStartPattern = Pattern.compile("<<<['\"]?" + name + "['\"]?");
    // The pattern accepts the label bare, in single quotes or in double quotes; the bombed
    // sequence stops the search once the given limit is exceeded.
    return heredocNowdocStartPattern.matcher(StringUtil.newBombedCharSequence(string.getContents(), 1000)).find();
  }

  @Override
  public EnterHandlerDelegate.Result getNextAction() {
    return EnterHandlerDelegate.Result.Stop;
  }
}

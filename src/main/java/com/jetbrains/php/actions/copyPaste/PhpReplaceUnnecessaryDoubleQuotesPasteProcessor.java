/*
 * On paste into a PHP file outside any string literal, with the setting on, the pasted text is
 * parsed into a temporary PHP file. Each double-quoted literal there that needs no double quotes
 * is replaced by a version with changed quotes, and the rewritten text is returned. Literals
 * inside PHPDoc comments are left as they are. Copying is not changed.
 */
package com.jetbrains.php.actions.copyPaste;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceUnnecessaryDoubleQuotesPasteProcessor implements CopyPastePreProcessor {

  @Override
  public @Nullable String preprocessOnCopy(final PsiFile file,
                                           final int[] startOffsets,
                                           final int[] endOffsets,
                                           final String text) {
    return null;
  }

  @Override
  public @NotNull String preprocessOnPaste(final Project project,
                                           @NotNull final PsiFile file,
                                           final Editor editor,
                                           String text,
                                           final RawText rawText) {
    if (!PhpSmartKeysConfiguration.getInstance().isReplaceUnnecessaryDoubleQuotes()) {
      return text;
    }

    if (file instanceof PhpFile) {
      SelectionModel selection = editor.getSelectionModel();
      int pastePosition =
        selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();

      PsiElement elementAtPasteOffset = file.findElementAt(pastePosition);

      // Text pasted inside an existing string literal is kept verbatim, because there it is string
      // content rather than code.
      if (PhpPsiUtil.getParentByCondition(elementAtPasteOffset, StringLiteralExpression.INSTANCEOF) != null) {
        return text;
      }
      PhpFile tempFile = PhpPsiElementFactory.createFirstFromText(project, PhpFile.class, text);
      // The literals are collected into a list before any replacement, so the loop walks a fixed
      // set while the tree changes.
      List<StringLiteralExpression> strings = new ArrayList<>(PsiTreeUtil.findChildrenOfType(tempFile, StringLiteralExpression.class));
      for (StringLiteralExpression string : strings) {
        if (!string.isSingleQuote() && !areDoubleQuotesNecessary(string) && isWrappedWithDoubleQuotes(string)
            && PhpPsiUtil.getParentByCondition(string, PhpDocComment.INSTANCEOF) == null) {
          string.replace(PhpReplaceQuotesIntention.createLiteralWithChangedQuotes(string));
        }
      }
      // strip the prefix the temporary file text starts with
      return tempFile != null ? tempFile.getText().substring(6) : text;
    }

    return text;
  }

  /**
   * Double quotes are kept if any one of the three tests holds. For example, "it's" and "a\n" keep
   * them, while "abc" is rewritten.
   */
  public static boolean areDoubleQuotesNecessary(@NotNull StringLiteralExpression expression) {
    return isInterpolatedString(expression) ||
           hasSingleQuotes(expression) ||
           hasEscapeSequences(expression);
  }

  public static boolean isInterpolatedString(@NotNull StringLiteralExpression value) {
    // A string counts as interpolated when it has a Variable child, as in "Hi $name".
    return PhpPsiUtil.getChildByCondition(value, Variable.INSTANCEOF) != null;
  }

  private static boolean hasEscapeSequences(@NotNull StringLiteralExpression expression) {
    // The text, quotes included, is compared with its unescaped form. Any difference, such as
    // "a\n" turning into a real newline, means an escape sequence is present.
    String unescapedText = PhpStringUtil.unescapeText(expression.getText(), false);
    return !expression.getText().equals(unescapedText);
  }

  private static boolean hasSingleQuotes(@NotNull StringLiteralExpression expression) {
    return expression.textContains('\'');
  }

  private static boolean isWrappedWithDoubleQuotes(@NotNull StringLiteralExpression expression) {
    // The length check stops a lone '"' from counting as both the opening and the closing quote.
    return expression.getText().length() > 1 &&
           expression.getText().charAt(0) == '"' &&
           expression.getText().charAt(expression.getTextLength() - 1) == '"';
  }
}

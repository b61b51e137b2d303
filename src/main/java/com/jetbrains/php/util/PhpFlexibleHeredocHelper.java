/*
 * Checks the indentation of PHP flexible heredoc literals, where the closing tag may be indented.
 * The indent is the closing-tag text from offset 1 up to the first occurrence of the heredoc name.
 * Validation first rejects an indent that mixes different characters. It then requires every
 * non-empty line after the first to start with that indent. Problems come back as a range relative
 * to the heredoc start plus a message.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFlexibleHeredocHelper {
  public static @NotNull String getEndTagIndent(@NotNull StringLiteralExpression heredoc) {
    TextRange indentRange = getEndTagIndentRangeInClosingTag(heredoc);
    if (indentRange == null) {
      return "";
    }
    // The range is relative to the closing-tag element, so it is applied to that element's text
    // and not to the whole heredoc.
    return indentRange.substring(heredoc.getLastChild().getText());
  }


  public static @Nullable Pair<@NotNull TextRange, @Nls @Nullable String> validateHeredocIndentation(@NotNull StringLiteralExpression heredoc) {
    TextRange indentRange = getEndTagIndentRangeInClosingTag(heredoc);
    if (indentRange != null) {
      String indent = getEndTagIndent(heredoc);
      String indentionError = validateEndTagIndent(indent);

      String text = heredoc.getText();
      String[] lines = text.split("\n");
      if (indentionError != null) {
        // A bad closing indent is reported on the last line, where the closing tag sits.
        int lineNumber = lines.length - 1;
        return new Pair<>(getIndentRangeInHeredoc(heredoc, text, lineNumber), indentionError);
      }
      else {
        for (int i = 1; i < lines.length; i++) {
          if (!lines[i].isEmpty() && !lines[i].startsWith(indent)) {
            return new Pair<>(getIndentRangeInHeredoc(heredoc, text, i), PhpBundle.message("php.annotator.heredoc.indent.validation.wrong.content.indent"));
          }
        }
      }
    }
    return null;
  }

  private static @Nullable TextRange getEndTagIndentRangeInClosingTag(@NotNull StringLiteralExpression heredoc) {
    // Precondition: the literal must be a heredoc, since its last child is read as the closing
    // tag.
    assert heredoc.isHeredoc();
    PsiElement heredocClosingTag = heredoc.getLastChild();
    String name = heredoc.getName();
    if (name == null) {
      return null;
    }
    int nameInClosingTagIndex = heredocClosingTag.getText().indexOf(name);

    // The first character is never part of the indent, so a name at index 0 or not found yields
    // null. For example, a name at index 5 gives range [1,5), four characters.
    if (nameInClosingTagIndex >= 1) {
      return new TextRange(1, nameInClosingTagIndex);
    }
    return null;
  }

  private static @NotNull TextRange getIndentRangeInHeredoc(StringLiteralExpression heredoc,
                                                            String text,
                                                            int lineNumber) {
    int lineStart = 0;
    for (int i = lineNumber; i > 0; i--) {
      lineStart = text.indexOf("\n", lineStart + 1);
    }

    int lineSeparatorEnd = text.indexOf("\n", lineStart + 1);
    if (lineSeparatorEnd == -1) {
      // With no later newline, the range ends at the heredoc length, its end offset once shifted
      // to start at 0. In the example above that is 6.
      lineSeparatorEnd = heredoc.getTextRange().shiftLeft(heredoc.getTextRange().getStartOffset()).getEndOffset();
    }


    return new TextRange(lineStart, lineSeparatorEnd);
  }


  /**
   * A null or empty indent is valid. Otherwise every character must equal the first, so all spaces
   * or all tabs pass and any mix returns the message.
   */
  public static @Nullable @Nls String validateEndTagIndent(@Nullable String indent) {
    if (indent == null || indent.isEmpty()) {
      return null;
    }
    char spaceCharacter = indent.charAt(0);
    for (char c : indent.toCharArray()) {
      if (c != spaceCharacter) {
        return PhpBundle.message("php.annotator.heredoc.indent.validation.mixed.space.and.tab.characters");
      }
    }
    return null;
  }
}

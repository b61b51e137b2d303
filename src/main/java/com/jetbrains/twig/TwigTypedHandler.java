package com.jetbrains.twig;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.twig.formatter.TwigFormatterOptions;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inserts closing delimiters and moves the caret inside them.
 */
public class TwigTypedHandler extends TypedHandlerDelegate {

  /**
   * Detects value for {@code endDelimiter}
   *
   * @param project       for further delimiters extraction
   * @param document      current document
   * @param offset        current caret offset
   * @param typedChar     typed character
   * @return end delimiter matching the typed start delimiter, or {@code null} if there is none
   */
  public String getEndDelimiter(Project project, Document document, int offset, char typedChar) {
    // Block delimiters are tried first, then variable, then doc; the first start delimiter
    // completed by the typed char wins.
    String delimiter = getEndDelimiter(
        document, offset,
        TwigConfiguration.getInstance(project).getState().getBlockStartDelimiter(),
        TwigConfiguration.getInstance(project).getState().getBlockEndDelimiter(),
        typedChar
    );
    if (delimiter == null) {
      delimiter = getEndDelimiter(
          document, offset,
          TwigConfiguration.getInstance(project).getState().getVariableStartDelimiter(),
          TwigConfiguration.getInstance(project).getState().getVariableEndDelimiter(),
          typedChar
      );
    }
    if (delimiter == null) {
      delimiter = getEndDelimiter(
          document, offset,
          TwigConfiguration.getInstance(project).getState().getDocStartDelimiter(),
          TwigConfiguration.getInstance(project).getState().getDocEndDelimiter(),
          typedChar
      );
    }
    return delimiter;
  }

  /**
   * Detects value for {@code endDelimiter}
   *
   * @param document       current document
   * @param offset         current caret offset
   * @param startDelimiter start delimiter to compare with
   * @param endDelimiter   end delimiter to return on match
   * @param typedChar      need to understand, is it look like {@code String startDelimiter} or not.
   * @return {@code endDelimiter} if the typed text completes {@code startDelimiter}, else {@code null}
   */
  @Nullable
  public String getEndDelimiter(Document document, int offset,
                                String startDelimiter, String endDelimiter, char typedChar) {
    int length = startDelimiter.length();
    // Only the last char of the start delimiter can complete it, which also skips the loop cheaply
    // for unrelated keys.
    if (typedChar != startDelimiter.charAt(length - 1)) {
      return null;
    }
    for (int i = 1; i < length; i++) {
      // Compares the chars before the caret, right to left, with the start delimiter minus its
      // last char. With "{%" only the char at offset-1 must be '{'.
      if (startDelimiter.charAt(length - i - 1) != getCharAt(document, offset - i)) {
        return null;
      }
    }
    return endDelimiter;
  }

  /**
   * Returns correct string to insert (if there are some synonym tokens)
   *
   * @param offset           current caret offset
   * @param endDelimiterText possible ending delimiter
   * @return (if there are some synonym tokens) returns correct string to insert
   * else {@code endDelimiterText}
   */

  public String getStringToInsert(Document document, int offset, String endDelimiterText) {
    StringBuilder scanAheadForEndDelimiterStringBuilder = new StringBuilder();
    // Skip spaces
    for (; getCharAt(document, offset) == ' '; offset++) {
    }
    // Reads exactly as many chars as the end delimiter has, from the first non-space at or after
    // the caret. Past the document end getCharAt gives '\0', so the comparison just fails.
    for (int i = offset; i < endDelimiterText.length() + offset; i++) {
      scanAheadForEndDelimiterStringBuilder.append(getCharAt(document, i));
    }
    // The full end delimiter already follows, so nothing is appended and no duplicate is produced.
    if (endDelimiterText.equals(scanAheadForEndDelimiterStringBuilder.toString())) {
      return "";
    }
    // A partial match, such as "}" already present when "%}" is wanted, needs only the first char
    // inserted. The scan "}x" against "%}" compares "}" with "}" and returns "%".
    if (endDelimiterText.length() >= 2 &&
        endDelimiterText.substring(1).equals(
            scanAheadForEndDelimiterStringBuilder.substring(0, scanAheadForEndDelimiterStringBuilder.length() - 1)
        )) {
      return endDelimiterText.substring(0, 1);
    }
    return endDelimiterText;
  }

  /**
   * Check text to insert to achieve a action for single closing curl bracket.
   *
   * @param offset current caret offset
   * @return offset of the matching closing bracket if action is allowed,
   * {@code -1} if it is ambiguous or forbidden
   */
  private static int getSingleClosedBrace(@NotNull Editor editor, int offset, char typedChar) {
    if (typedChar == '}') {
      return -1;
    }

    String text = editor.getDocument().getText();
    if (offset > 0 && text.charAt(offset - 1) == '{') {
      int closedBrace = getIndexOfMirrorBrace(text, '{', offset - 1, text.length());

      // A closing brace followed by a second '}', or preceded by another mirror char, belongs to a
      // delimiter, so no single brace is inserted there.
      if (closedBrace > 0 &&
          (text.length() <= closedBrace + 1 || text.length() > closedBrace + 1 && text.charAt(closedBrace + 1) != '}') &&
          !TwigBackspaceHandler.MIRROR_CHARS.containsKey(text.charAt(closedBrace - 1))) {
        return closedBrace;
      }
    }
    return -1;
  }

  /**
   * Check text to insert to achieve a action for single opening curl bracket.
   *
   * @param offset current caret offset
   * @return offset of the matching opening bracket if action is allowed,
   * {@code -1} if it is ambiguous or forbidden
   */
  private static int getSingleOpenedBrace(@NotNull Editor editor, int offset, char typedChar) {
    if (typedChar == '{') {
      return -1;
    }

    String text = editor.getDocument().getText();
    if (text.length() > offset &&
        text.charAt(offset) == '}') {
      int openedBrace = getIndexOfMirrorBrace(text, '}', offset, -1);

      // The match must not be preceded by '{' nor followed by a mirror char; otherwise it is part
      // of a delimiter such as "{{" or "{%".
      if ((openedBrace == 0 || openedBrace > 0 && text.charAt(openedBrace - 1) != '{') &&
          (text.length() <= openedBrace + 1 || text.length() > openedBrace + 1 && !TwigBackspaceHandler.MIRROR_CHARS.containsKey(text.charAt(openedBrace + 1)))) {
        return openedBrace;
      }
    }
    return -1;
  }

  // Walks from start towards end and returns the index of the brace matching {@code brace}, ignoring quoted text
  private static int getIndexOfMirrorBrace(String text, char brace, int start, int end) {
    // Escaped quotes become two spaces, so a backslash-quote pair never toggles quote state while
    // every index keeps its position in the original text.
    text = text.replaceAll("\\\\[\"']", "  ");
    // The walk runs backwards when start is past end; passing -1 as end lets it reach index 0
    // before stopping.
    boolean dir = start > end;
    boolean singleQuote = false;
    boolean doubleQuote = false;
    int counter = 0;
    while (start != end) {
      char c = text.charAt(start);
      if (!singleQuote && !doubleQuote) {
        if (c == brace) {
          counter++;
        }

        // The counter rises on each brace and falls on each mirror, so only the mirror that
        // balances the brace at start is returned. Nesting such as "{a{b}c}" from offset 0 yields
        // 6, not 4.
        if (c == TwigBackspaceHandler.MIRROR_CHARS.get(brace) && --counter == 0) {
          return start;
        }
      }
      if (c == '"') {
        doubleQuote = !doubleQuote;
      }
      if (c == '\'') {
        singleQuote = !singleQuote;
      }

      if (dir) {
        start--;
      }
      else {
        start++;
      }
    }
    return -1;
  }

  @NotNull
  public Result beforeCharTyped(char c,
                                @NotNull Project project,
                                @NotNull Editor editor,
                                @NotNull PsiFile file,
                                @NotNull FileType fileType) {

    if (!(file.getViewProvider() instanceof TwigFileViewProvider)) {
      return Result.CONTINUE;
    }

    int offset = editor.getCaretModel().getOffset();
    Document document = editor.getDocument();

    // Check if single mirror char has been typed and if its action is allowed
    if (TwigBackspaceHandler.MIRROR_CHARS.containsKey(c) && TwigBackspaceHandler.getEndDelimiterOffset(editor, c, offset + 1) <= 0 &&
        TwigSmartKeysConfiguration.getInstance().isSyncDelimiterEditing()) {
      int singleClosedBrace = getSingleClosedBrace(editor, offset, c);
      // Zero is excluded because a closing brace at offset 0 cannot match an opening brace typed
      // before it.
      if (singleClosedBrace > 0) {
        // Inserting at the mirror position shifts text right of it; the typed char itself is still
        // handled by later handlers because CONTINUE is returned.
        document.insertString(singleClosedBrace, TwigBackspaceHandler.MIRROR_CHARS.get(c).toString());
        return Result.CONTINUE;
      }

      int singleOpenedBrace = getSingleOpenedBrace(editor, offset, c);
      // Here offset 0 is valid, since the opening brace may be the first char of the document.
      if (singleOpenedBrace >= 0) {
        document.insertString(singleOpenedBrace + 1, TwigBackspaceHandler.MIRROR_CHARS.get(c).toString());
        return Result.CONTINUE;
      }
    }

    // Automatically add spaces inside delimiters according to the code style.
    Function<TwigFormatterOptions, String> spacingStrategy = getSpacingStrategy(c, project);
    // No configured start delimiter ends with this char, so it cannot open a delimiter and normal
    // typing proceeds.
    if (spacingStrategy == null) {
      return Result.CONTINUE;
    }

    // What string we should print if {@code typedChar} was pressed
    String endDelimiter = getEndDelimiter(project, editor.getDocument(), offset, c);

    if (endDelimiter != null && TwigSmartKeysConfiguration.getInstance().isClosingDelimiterAutoInsertion()) {
      // Settings for current code style
      TwigFormatterOptions codeStyleSettings = CodeStyle.getCustomSettings(file, TwigFormatterOptions.class);

      // String for typing
      StringBuilder stringToInsert = new StringBuilder();

      stringToInsert.append(c);

      String spaceChar = spacingStrategy.apply(codeStyleSettings);
      if (TwigSmartKeysConfiguration.getInstance().isSyncDelimiterEditing()) {
        stringToInsert.append(spaceChar);
        // A second space is added only when none already follows the caret, so existing spacing is
        // reused before the end delimiter.
        if (getCharAt(editor.getDocument(), offset) != ' ') {
          stringToInsert.append(spaceChar);
        }

        stringToInsert.append(getStringToInsert(editor.getDocument(), offset, endDelimiter));

      }
      // Print ending delimiter
      typeInStringAndMoveCaret(editor, stringToInsert.toString(), Math.min(stringToInsert.length(), 1 + spaceChar.length()));
      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      // Committing keeps the PSI in step with the inserted text before other handlers inspect it.
      psiDocumentManager.commitDocument(editor.getDocument());

      return Result.STOP;
    }
    else if (endDelimiter != null) {
      // Type only the character and move the caret
      typeInStringAndMoveCaret(editor, String.valueOf(c), 1);

      return Result.STOP;
    }
    return Result.CONTINUE;
  }

  private static char getCharAt(Document document, int offset) {
    // Out-of-range offsets return '\0', which never equals a delimiter char or a space, so scans
    // stop at the document edges.
    if (offset >= document.getTextLength() || offset < 0) {
      return '\0';
    }
    return document.getCharsSequence().charAt(offset);
  }

  /**
   * Insert string which correspond to {@code endDelimiter},
   * also with some spaces
   *
   * @param s                - String to insert
   * @param indentForInserts - where we should put caret
   */
  private static void typeInStringAndMoveCaret(Editor editor, String s, int indentForInserts) {
    EditorModificationUtil.insertStringAtCaret(editor, s, true, indentForInserts);
  }

  /**
   * For any {@code c}. which defined delimiter openings or closings with regards to current settings
   * obtain a function, needed to correctly add whitespaces.
   *
   * @param c       providing a symbol which could participate in delimiter opening
   * @param project reference to current Intellij Idea project
   * @return function which process codeStyle settings
   */
  @Nullable
  private static Function<TwigFormatterOptions, String> getSpacingStrategy(char c, @NotNull Project project) {
    String typedChar = String.valueOf(c);
    TwigConfiguration.TwigLexerProperties twigConfig = TwigConfiguration.getInstance(project).getState();

    if (twigConfig.getBlockStartDelimiter().endsWith(typedChar)) {
      return codeStyleSettings -> codeStyleSettings.SPACES_INSIDE_DELIMITERS ? " " : "";
    }
    if (twigConfig.getVariableStartDelimiter().endsWith(typedChar)) {
      return codeStyleSettings -> codeStyleSettings.SPACES_INSIDE_VARIABLE_DELIMITERS ? " " : "";
    }
    if (twigConfig.getDocStartDelimiter().endsWith(typedChar)) {
      return codeStyleSettings -> codeStyleSettings.SPACES_INSIDE_COMMENTS_DELIMITERS ? " " : "";
    }

    return null;
  }

}

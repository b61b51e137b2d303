// Stand-in for the IDE platform's TypedHandler: the default handling of typed characters (paired brackets and quotes, the step over a closing one).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public final class TypedHandler {
  private TypedHandler() {
  }

  /**
   * Types the character as the editor does after the typed-handler delegates: a ')' or ']' before the same one, or a closing quote of a
   * literal (by the language's quote handler), is stepped over; an opening quote that leaves its literal open gets its closing quote,
   * and a '(' or '[' its closing one where the language's brace matcher allows a pair before the next token.
   */
  public static void type(@NotNull Editor editor, @NotNull com.intellij.psi.PsiFile file, char c) {
    com.intellij.openapi.editor.Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    var language = file.getLanguage();
    Object quotes = new com.intellij.lang.LanguageExtension<>("com.intellij.lang.quoteHandler").forLanguage(language);
    SimpleTokenSetQuoteHandler quoteHandler = (c == '"' || c == '\'' || c == '`') && quotes instanceof SimpleTokenSetQuoteHandler q ? q : null;
    var highlighter = ((com.intellij.openapi.editor.ex.EditorEx)editor).getHighlighter();
    CharSequence text = document.getCharsSequence();
    if (offset < text.length() && text.charAt(offset) == c
        && (c == ')' || c == ']' || quoteHandler != null && quoteHandler.isClosingQuote(highlighter.createIterator(offset), offset))) {
      editor.getCaretModel().moveToOffset(offset + 1);
      return;
    }
    com.intellij.openapi.editor.EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(c));
    highlighter.setText(document.getCharsSequence());
    var at = highlighter.createIterator(offset);
    if (quoteHandler != null) {
      if (quoteHandler.isOpeningQuote(at, offset) && quoteHandler.hasNonClosedLiteral(editor, at, offset)) {
        document.insertString(offset + 1, String.valueOf(c));
        editor.getCaretModel().moveToOffset(offset + 1);
      }
      return;
    }
    // the brace matcher of the language at the caret (the typed bracket's token, such as PHP in a template), else the file's
    var braceMatchers = new com.intellij.lang.LanguageExtension<>("com.intellij.lang.braceMatcher");
    Object braces = at.atEnd() ? null : braceMatchers.forLanguage(at.getTokenType().getLanguage());
    if (braces == null) braces = braceMatchers.forLanguage(language);
    if ((c == '(' || c == '[') && braces instanceof com.intellij.codeInsight.highlighting.BraceMatcher matcher && !at.atEnd()
        && matcher.isLBraceToken(at, document.getCharsSequence(), file.getFileType())) {
      var left = at.getTokenType();
      at.advance();
      if (matcher.isPairedBracesAllowedBeforeType(left, at.atEnd() ? null : at.getTokenType())) {
        document.insertString(offset + 1, c == '(' ? ")" : "]");
        editor.getCaretModel().moveToOffset(offset + 1);
      }
    }
  }

  /** A ')' typed right before a ')' moves the caret over it instead of adding one; true when that happened. */
  public static boolean handleRParen(@NotNull Editor editor, @NotNull FileType fileType, char charTyped) {
    // Any ')' at the caret is stepped over here. The platform also checks the paired-bracket
    // setting and that the ')' is a closing-brace token.
    if (charTyped != ')') return false;
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset < text.length() && text.charAt(offset) == ')') {
      editor.getCaretModel().moveToOffset(offset + 1);
      return true;
    }
    return false;
  }
}

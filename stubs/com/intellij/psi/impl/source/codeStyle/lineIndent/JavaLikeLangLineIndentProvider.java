// Stand-in for the IDE platform's JavaLikeLangLineIndentProvider: the indent of a new line in a brace-structured language, from the tokens around it.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.Set;

public abstract class JavaLikeLangLineIndentProvider implements LineIndentProvider {
  /** The meanings a language maps its tokens to. */
  public enum JavaLikeElement implements SemanticEditorPosition.SyntaxElement {
    Whitespace, Semicolon, BlockOpeningBrace, BlockClosingBrace, ArrayOpeningBracket, ArrayClosingBracket, LeftParenthesis,
    RightParenthesis, SwitchCase, SwitchDefault, Colon, IfKeyword, ElseKeyword, ForKeyword, DoKeyword, BlockComment, DocBlockEnd,
    DocBlockStart, Comma, LineComment, LanguageStartDelimiter
  }

  private static final Set<JavaLikeElement> OPENERS =
    EnumSet.of(JavaLikeElement.BlockOpeningBrace, JavaLikeElement.ArrayOpeningBracket, JavaLikeElement.LeftParenthesis);
  private static final Set<JavaLikeElement> CLOSERS =
    EnumSet.of(JavaLikeElement.BlockClosingBrace, JavaLikeElement.ArrayClosingBracket, JavaLikeElement.RightParenthesis);

  /** The meaning of the token, or null when it has none here. */
  protected abstract @Nullable SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType);

  /** The editor's tokens from the one at the position. */
  protected @NotNull HighlighterIterator getIteratorAtPosition(@NotNull Editor editor, int position) {
    return editor.getHighlighter().createIterator(position);
  }

  /**
   * A line that starts with a closing brace, bracket or parenthesis lines up with the line of its opener; other lines go one indent
   * deeper than the line of the innermost opener still open before them, and a line in a doc comment one space deeper than its start.
   * Elsewhere (at the top level after the language's start delimiter) the provider cannot tell: null.
   */
  @Override
  public @Nullable String getLineIndent(@NotNull Project project, @NotNull Editor editor, @Nullable Language language, int offset) {
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset <= 0 || offset > text.length()) return null;
    boolean closing = false;
    if (offset < text.length()) {
      HighlighterIterator next = getIteratorAtPosition(editor, offset);
      while (!next.atEnd() && mapType(next.getTokenType()) == JavaLikeElement.Whitespace
             && text.subSequence(Math.max(offset, next.getStart()), next.getEnd()).toString().indexOf('\n') < 0) {
        next.advance();
      }
      closing = !next.atEnd() && next.getStart() >= offset && CLOSERS.contains(mapType(next.getTokenType()));
    }
    HighlighterIterator it = getIteratorAtPosition(editor, offset - 1);
    int depth = 0;
    boolean afterDocEnd = false;
    // Only brackets and doc comment bounds decide the indent in this stub; the platform's provider
    // also reads the if, else, for, do and switch-case tokens, which this loop never consults.
    for (; !it.atEnd(); it.retreat()) {
      if (it.getStart() >= offset) continue;
      SemanticEditorPosition.SyntaxElement element = mapType(it.getTokenType());
      if (element == JavaLikeElement.DocBlockEnd) afterDocEnd = true;
      else if (element == JavaLikeElement.DocBlockStart) {
        if (!afterDocEnd) return indentOfLine(text, it.getStart()) + " ";
        afterDocEnd = false;
      }
      else if (CLOSERS.contains(element)) depth++;
      else if (OPENERS.contains(element) && depth > 0) depth--;
      else if (OPENERS.contains(element)) {
        String indent = indentOfLine(text, it.getStart());
        return closing ? indent : indent + indentUnit(project, editor);
      }
      else if (element == JavaLikeElement.LanguageStartDelimiter && depth == 0) return null;
    }
    return null;
  }

  private static @NotNull String indentOfLine(@NotNull CharSequence text, int offset) {
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(start, end).toString();
  }

  private static @NotNull String indentUnit(@NotNull Project project, @NotNull Editor editor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    CommonCodeStyleSettings.IndentOptions options = file != null ? CodeStyle.getSettings(file).getIndentOptionsByFile(file)
                                                                 : CodeStyle.getSettings(project).getIndentOptions();
    return options.USE_TAB_CHARACTER ? "\t" : " ".repeat(options.INDENT_SIZE);
  }
}

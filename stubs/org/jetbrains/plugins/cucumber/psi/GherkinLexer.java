// Stand-in for the platform's Cucumber plug-in: the Gherkin lexer (keywords, titles, steps, tags, tables, doc strings, comments).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lexer.LexerBase;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;

import java.util.ArrayList;
import java.util.List;

public class GherkinLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    int i = startOffset;
    while (i < myEnd) i = line(i);
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private char at(int i) { return i < myEnd ? myBuffer.charAt(i) : '\n'; }

  private int lineEnd(int i) {
    while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
    return i;
  }

  private boolean startsWith(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) if (myBuffer.charAt(i + k) != s.charAt(k)) return false;
    return true;
  }

  private int spaces(int i) {
    int start = i;
    while (i < myEnd && (at(i) == ' ' || at(i) == '\t')) i++;
    if (i > start) add(TokenType.WHITE_SPACE, start);
    return i;
  }

  /** The text from i to the end of the line, trailing spaces left to the whitespace after it. */
  private int text(int i, IElementType type) {
    int end = lineEnd(i);
    int last = end;
    while (last > i && Character.isWhitespace(at(last - 1))) last--;
    if (last > i) add(type, i);
    if (end > last) add(TokenType.WHITE_SPACE, last);
    return end;
  }

  private int line(int i) {
    i = spaces(i);
    if (i < myEnd && at(i) != '\n') {
      char c = at(i);
      if (c == '#') {
        i = text(i, GherkinTokenTypes.COMMENT);
      }
      else if (c == '@') {
        while (at(i) == '@') {
          int start = i;
          while (i < myEnd && !Character.isWhitespace(at(i))) i++;
          add(GherkinTokenTypes.TAG, start);
          i = spaces(i);
        }
        if (at(i) == '#') i = text(i, GherkinTokenTypes.COMMENT);
        else if (at(i) != '\n') i = text(i, GherkinTokenTypes.TEXT);
      }
      else if (c == '|') {
        while (at(i) == '|') {
          add(GherkinTokenTypes.PIPE, i++);
          int start = i;
          while (i < myEnd && at(i) != '|' && at(i) != '\n') {
            if (at(i) == '\\' && at(i + 1) != '\n') i++;
            i++;
          }
          int cellStart = start, cellEnd = Math.min(i, myEnd);
          while (cellStart < cellEnd && Character.isWhitespace(at(cellStart))) cellStart++;
          while (cellEnd > cellStart && Character.isWhitespace(at(cellEnd - 1))) cellEnd--;
          if (cellStart > start) add(TokenType.WHITE_SPACE, start);
          if (cellEnd > cellStart) add(GherkinTokenTypes.TABLE_CELL, cellStart);
          if (at(i) == '|' && i > cellEnd) add(TokenType.WHITE_SPACE, cellEnd);
          else if (at(i) != '|' && i > cellEnd) add(TokenType.WHITE_SPACE, cellEnd);
        }
      }
      else if (startsWith(i, "\"\"\"") || startsWith(i, "```")) {
        String delimiter = startsWith(i, "\"\"\"") ? "\"\"\"" : "```";
        int start = i;
        int end = lineEnd(i);
        while (end < myEnd) {
          int next = end + 1;
          int j = next;
          while (j < myEnd && (at(j) == ' ' || at(j) == '\t')) j++;
          end = lineEnd(next);
          if (startsWith(j, delimiter)) break;
        }
        add(GherkinTokenTypes.PYSTRING, start);
        i = end;
      }
      else {
        IElementType keyword = null;
        int keywordEnd = i;
        for (String candidate : JsonGherkinKeywordProvider.keywords()) {
          if (!startsWith(i, candidate)) continue;
          GherkinElementType type = JsonGherkinKeywordProvider.getKeywordProvider(null).getTokenType(candidate);
          int after = i + candidate.length();
          if (type == GherkinTokenTypes.STEP_KEYWORD ? at(after) == ' ' || at(after) == '\t' : at(after) == ':') {
            keyword = type;
            keywordEnd = after;
            break;
          }
        }
        if (keyword == null) {
          i = text(i, GherkinTokenTypes.TEXT);
        }
        else {
          add(keyword, i);
          i = keywordEnd;
          if (keyword != GherkinTokenTypes.STEP_KEYWORD) add(GherkinTokenTypes.COLON, i++);
          i = spaces(i);
          if (at(i) != '\n') i = text(i, GherkinTokenTypes.TEXT);
        }
      }
    }
    if (i < myEnd) {
      add(TokenType.WHITE_SPACE, i);
      i++;
    }
    return i;
  }

  /**
   * Always 0 in this stub; the plug-in's lexer reports the state it stopped in.
   */
  @Override
  public int getState() { return 0; }

  @Override
  public @Nullable IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }

  @Override
  public int getTokenStart() { return myStarts.get(Math.min(myIndex, myTypes.size())); }

  @Override
  public int getTokenEnd() { return myStarts.get(Math.min(myIndex + 1, myTypes.size())); }

  @Override
  public void advance() { if (myIndex < myTypes.size()) myIndex++; }

  @Override
  public @NotNull LexerPosition getCurrentPosition() {
    int index = myIndex;
    int offset = getTokenStart();
    return new LexerPosition() {
      @Override
      public int getOffset() { return offset; }

      @Override
      public int getState() { return index; }
    };
  }

  @Override
  public void restore(@NotNull LexerPosition position) { myIndex = position.getState(); }

  @Override
  public @NotNull CharSequence getBufferSequence() { return myBuffer; }

  @Override
  public int getBufferEnd() { return myEnd; }
}

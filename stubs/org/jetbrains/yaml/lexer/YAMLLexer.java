// Stand-in for the platform's YAML plug-in: the YAML lexer (keys, values, sequence markers, quoted and block scalars, flow collections, comments).
package org.jetbrains.yaml.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import static org.jetbrains.yaml.YAMLTokenTypes.*;

public class YAMLLexer extends LexerBase {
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

  /** One line from its start; returns the start of the next line. */
  private int line(int i) {
    int lineStart = i;
    while (i < myEnd && (at(i) == ' ' || at(i) == '\t')) i++;
    int indent = i - lineStart;
    if (i > lineStart) add(TokenType.WHITE_SPACE, lineStart);
    if (indent == 0 && i + 3 <= myEnd && myBuffer.subSequence(i, i + 3).toString().equals("---")
        && (i + 3 == myEnd || Character.isWhitespace(at(i + 3)))) {
      add(DOCUMENT_MARKER, i);
      i += 3;
    }
    int depth = 0;
    while (i < myEnd && at(i) != '\n') {
      char c = at(i);
      if (c == ' ' || c == '\t') {
        int start = i;
        while (at(i) == ' ' || at(i) == '\t') i++;
        add(TokenType.WHITE_SPACE, start);
      }
      else if (c == '#') {
        add(COMMENT, i);
        i = lineEnd(i);
      }
      else if (c == '-' && depth == 0 && (at(i + 1) == ' ' || at(i + 1) == '\n' || at(i + 1) == '\t')) {
        add(SEQUENCE_MARKER, i++);
      }
      else if (depth > 0 && (c == ']' || c == '}' || c == ',')) {
        add(c == ']' ? RBRACKET : c == '}' ? RBRACE : COMMA, i++);
        if (c != ',') depth--;
      }
      else if (c == '[' || c == '{') {
        add(c == '[' ? LBRACKET : LBRACE, i++);
        depth++;
      }
      else {
        int start = i;
        int end = c == '"' || c == '\'' ? quoted(i) : plain(i, depth > 0);
        int afterSpaces = end;
        while (at(afterSpaces) == ' ' || at(afterSpaces) == '\t') afterSpaces++;
        if (at(afterSpaces) == ':' && isValueSeparator(afterSpaces + 1, depth > 0)) {
          add(SCALAR_KEY, start);
          if (afterSpaces > end) add(TokenType.WHITE_SPACE, end);
          add(COLON, afterSpaces);
          i = afterSpaces + 1;
        }
        else if (c == '"' || c == '\'') {
          add(c == '"' ? SCALAR_DSTRING : SCALAR_STRING, start);
          i = end;
        }
        else if ((c == '|' || c == '>') && depth == 0) {
          // A block scalar is one TEXT token in this stub; the YAML plug-in's lexer gives | and >
          // scalars their own token types.
          add(TEXT, start);
          i = blockScalar(lineEnd(i), indent);
        }
        else {
          add(TEXT, start);
          i = end;
        }
      }
    }
    if (i < myEnd) {
      // Line breaks are WHITE_SPACE in this stub; the YAML plug-in's lexer emits EOL and INDENT
      // tokens instead.
      add(TokenType.WHITE_SPACE, i);
      i++;
      // Blank lines and the next line's indentation join the line break.
      while (i < myEnd && (at(i) == '\n')) i++;
    }
    return i;
  }

  private boolean isValueSeparator(int i, boolean inFlow) {
    char c = at(i);
    return c == ' ' || c == '\t' || c == '\n' || inFlow && (c == ',' || c == '}' || c == ']');
  }

  private int quoted(int i) {
    char quote = at(i++);
    while (i < myEnd && at(i) != '\n') {
      char c = at(i);
      if (quote == '"' && c == '\\') { i += 2; continue; }
      if (c == quote) {
        if (quote == '\'' && at(i + 1) == '\'') { i += 2; continue; }
        return i + 1;
      }
      i++;
    }
    return i;
  }

  /** A plain scalar: up to a ": " or " #" (and in flow, a flow indicator), trailing spaces left out. */
  private int plain(int i, boolean inFlow) {
    int lastNonSpace = i;
    while (i < myEnd && at(i) != '\n') {
      char c = at(i);
      if (c == ':' && isValueSeparator(i + 1, inFlow)) break;
      if (c == '#' && i > 0 && (at(i - 1) == ' ' || at(i - 1) == '\t')) break;
      if (inFlow && (c == ',' || c == ']' || c == '}')) break;
      i++;
      if (c != ' ' && c != '\t') lastNonSpace = i;
    }
    return lastNonSpace;
  }

  /** The lines of a | or > scalar: every following line indented more than the line of the indicator, blank lines included. */
  private int blockScalar(int i, int parentIndent) {
    int end = i;
    while (i < myEnd) {
      int next = i + 1;
      int j = next;
      while (j < myEnd && at(j) == ' ') j++;
      if (j < myEnd && at(j) == '\n') { i = j; continue; }
      if (j >= myEnd || j - next <= parentIndent) break;
      i = lineEnd(j);
      end = i;
    }
    return end;
  }

  /**
   * Always 0 in this stub; the YAML plug-in's lexer reports its flex state.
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

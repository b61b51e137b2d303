// Stand-in for the IDE platform's JSON lexer: splits JSON (with comments, single quotes and bare words allowed) into tokens.
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() { return 0; }

  @Override
  public @Nullable IElementType getTokenType() { return myTokenType; }

  @Override
  public int getTokenStart() { return myTokenStart; }

  @Override
  public int getTokenEnd() { return myTokenEnd; }

  @Override
  public @NotNull CharSequence getBufferSequence() { return myBuffer; }

  @Override
  public int getBufferEnd() { return myEnd; }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      finish(i, TokenType.WHITE_SPACE);
    }
    else if (c == '{') finish(i + 1, JsonElementTypes.L_CURLY);
    else if (c == '}') finish(i + 1, JsonElementTypes.R_CURLY);
    else if (c == '[') finish(i + 1, JsonElementTypes.L_BRACKET);
    else if (c == ']') finish(i + 1, JsonElementTypes.R_BRACKET);
    else if (c == ',') finish(i + 1, JsonElementTypes.COMMA);
    else if (c == ':') finish(i + 1, JsonElementTypes.COLON);
    else if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd) {
        char ch = myBuffer.charAt(i);
        if (ch == '\\' && i + 1 < myEnd) { i += 2; continue; }
        i++;
        if (ch == c || ch == '\n') break;
      }
      finish(i, c == '"' ? JsonElementTypes.DOUBLE_QUOTED_STRING : JsonElementTypes.SINGLE_QUOTED_STRING);
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      finish(i, JsonElementTypes.LINE_COMMENT);
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(myBuffer.charAt(i) == '*' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/')) i++;
      finish(Math.min(i + 2, myEnd), JsonElementTypes.BLOCK_COMMENT);
    }
    else if (c == '-' || c == '+' || Character.isDigit(c)) {
      // Any run of digits, dots, e, E, + and - becomes one number here; the real lexer takes only
      // well-formed JSON numbers.
      i++;
      while (i < myEnd && isNumberPart(myBuffer.charAt(i))) i++;
      finish(i, JsonElementTypes.NUMBER);
    }
    else if (Character.isLetter(c) || c == '_' || c == '$') {
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '_' || myBuffer.charAt(i) == '$')) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      finish(i, word.equals("true") ? JsonElementTypes.TRUE : word.equals("false") ? JsonElementTypes.FALSE
                                                                : word.equals("null") ? JsonElementTypes.NULL : JsonElementTypes.IDENTIFIER);
    }
    else {
      finish(i + 1, TokenType.BAD_CHARACTER);
    }
  }

  private static boolean isNumberPart(char c) {
    return Character.isDigit(c) || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-';
  }

  private void finish(int end, IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
  }
}

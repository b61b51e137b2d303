// Stand-in for the HTTP client plug-in's lexer of HTTP request files: one token a line (separator, comment or text), blank lines as white space.
package com.intellij.httpClient.http.request;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestLexer extends LexerBase {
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
    if (Character.isWhitespace(myBuffer.charAt(i))) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      myTokenEnd = i;
      myTokenType = TokenType.WHITE_SPACE;
      return;
    }
    while (i < myEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
    myTokenEnd = i;
    String line = myBuffer.subSequence(myTokenStart, myTokenEnd).toString();
    myTokenType = line.startsWith("###") ? HttpRequestElementTypes.SEPARATOR
                  : line.startsWith("#") || line.startsWith("//") ? HttpRequestElementTypes.COMMENT
                  : HttpRequestElementTypes.LINE;
  }
}

// Stand-in for the IDE platform's PlainSyntaxHighlighter: the whole text as one plain token.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlainSyntaxHighlighter extends SyntaxHighlighterBase {
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.ANY);

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private boolean myDone;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myDone = startOffset >= endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public IElementType getTokenType() {
        return myDone ? null : PLAIN_TEXT;
      }

      @Override
      public int getTokenStart() {
        return myDone ? myEnd : myStart;
      }

      @Override
      public int getTokenEnd() {
        return myEnd;
      }

      @Override
      public void advance() {
        myDone = true;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myEnd;
      }
    };
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    return tokenType == PLAIN_TEXT ? pack(HighlighterColors.TEXT) : EMPTY;
  }
}

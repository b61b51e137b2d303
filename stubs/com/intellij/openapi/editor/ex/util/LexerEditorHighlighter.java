// Stand-in for the IDE platform's LexerEditorHighlighter: an editor highlighter that lexes the whole text with a syntax highlighter's lexer.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final List<int[]> myRanges = new ArrayList<>();
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<TextAttributesKey[]> myKeys = new ArrayList<>();
  private com.intellij.openapi.editor.Document myDocument;

  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter) {
    myHighlighter = highlighter;
  }

  /**
   * This stub ignores the scheme, unlike the platform's highlighter, which takes the tokens'
   * attributes from it.
   */
  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @Nullable EditorColorsScheme scheme) {
    this(highlighter);
  }

  public @NotNull SyntaxHighlighter getSyntaxHighlighter() {
    return myHighlighter;
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    myRanges.clear();
    myTypes.clear();
    myKeys.clear();
    myDocument = new com.intellij.openapi.editor.impl.DocumentImpl(text);
    Lexer lexer = myHighlighter.getHighlightingLexer();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      addToken(text, lexer.getTokenStart(), lexer.getTokenEnd(), lexer.getTokenType(), myHighlighter);
      lexer.advance();
    }
  }

  /** Records one token of the text with the keys the given highlighter has for it. */
  protected void addToken(@NotNull CharSequence text, int start, int end, @NotNull IElementType type, @NotNull SyntaxHighlighter highlighter) {
    myRanges.add(new int[]{start, end});
    myTypes.add(type);
    myKeys.add(highlighter.getTokenHighlights(type));
  }

  @Override
  public @NotNull HighlighterIterator createIterator(int startOffset) {
    int index = 0;
    while (index < myRanges.size() && myRanges.get(index)[1] <= startOffset) index++;
    int start = index;
    return new HighlighterIterator() {
      private int myIndex = start;

      @Override
      public int getStart() {
        return myRanges.get(myIndex)[0];
      }

      @Override
      public int getEnd() {
        return myRanges.get(myIndex)[1];
      }

      @Override
      public IElementType getTokenType() {
        return myTypes.get(myIndex);
      }

      @Override
      public TextAttributesKey[] getTextAttributesKeys() {
        return myKeys.get(myIndex);
      }

      @Override
      public void advance() {
        myIndex++;
      }

      @Override
      public void retreat() {
        myIndex--;
      }

      @Override
      public com.intellij.openapi.editor.Document getDocument() {
        return myDocument;
      }

      @Override
      public boolean atEnd() {
        return myIndex < 0 || myIndex >= myRanges.size();
      }
    };
  }
}

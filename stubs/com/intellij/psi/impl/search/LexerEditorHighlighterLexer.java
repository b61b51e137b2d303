// Stand-in for the IDE platform's LexerEditorHighlighterLexer: the tokens of an editor highlighter read as a lexer.
package com.intellij.psi.impl.search;

import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class LexerEditorHighlighterLexer extends LexerBase {
  private final EditorHighlighter myHighlighter;
  private final boolean myAlreadyInitializedHighlighter;
  private HighlighterIterator myIterator;
  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;

  public LexerEditorHighlighterLexer(@NotNull EditorHighlighter highlighter, boolean alreadyInitializedHighlighter) {
    myHighlighter = highlighter;
    myAlreadyInitializedHighlighter = alreadyInitializedHighlighter;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    if (!myAlreadyInitializedHighlighter) myHighlighter.setText(buffer);
    myBuffer = buffer;
    myStart = startOffset;
    myEnd = endOffset;
    myIterator = myHighlighter.createIterator(startOffset);
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myIterator.atEnd() || myIterator.getStart() >= myEnd ? null : myIterator.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myIterator.atEnd() ? myEnd : Math.max(myIterator.getStart(), myStart);
  }

  @Override
  public int getTokenEnd() {
    return myIterator.atEnd() ? myEnd : Math.min(myIterator.getEnd(), myEnd);
  }

  @Override
  public void advance() {
    myIterator.advance();
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}

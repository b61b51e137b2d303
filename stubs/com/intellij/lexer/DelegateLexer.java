// Stand-in for the IDE platform's DelegateLexer: a lexer that forwards everything to another one.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class DelegateLexer extends LexerBase {
  protected final Lexer myDelegate;

  public DelegateLexer(@NotNull Lexer delegate) {
    myDelegate = delegate;
  }

  public final @NotNull Lexer getDelegate() {
    return myDelegate;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  public int getState() {
    return myDelegate.getState();
  }

  @Override
  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    myDelegate.advance();
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }

  @Override
  public @NotNull LexerPosition getCurrentPosition() {
    return myDelegate.getCurrentPosition();
  }

  @Override
  public void restore(@NotNull LexerPosition position) {
    myDelegate.restore(position);
  }
}

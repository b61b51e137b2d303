// Stand-in for the IDE platform's MergingLexerAdapterBase: joins runs of tokens by a merge function.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class MergingLexerAdapterBase extends DelegateLexer {
  private IElementType myTokenType;
  private int myState;
  private int myTokenStart;

  public MergingLexerAdapterBase(@NotNull Lexer original) {
    super(original);
  }

  public abstract MergeFunction getMergeFunction();

  public @NotNull Lexer getOriginal() {
    return getDelegate();
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return super.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  private void locateToken() {
    if (myTokenType != null) return;
    Lexer orig = getDelegate();
    IElementType type = orig.getTokenType();
    if (type == null) {
      myTokenStart = orig.getTokenStart();
      myState = orig.getState();
      return;
    }
    myTokenStart = orig.getTokenStart();
    myState = orig.getState();
    orig.advance();
    myTokenType = getMergeFunction().merge(type, orig);
  }

  @Override
  public @NotNull LexerPosition getCurrentPosition() {
    final int offset = getTokenStart();
    final int state = getState();
    return new LexerPosition() {
      @Override
      public int getOffset() {
        return offset;
      }

      @Override
      public int getState() {
        return state;
      }
    };
  }

  @Override
  public void restore(@NotNull LexerPosition position) {
    // the original lexer starts over there; not this lexer's start, which a subclass may override to call restore
    getOriginal().start(getBufferSequence(), position.getOffset(), getBufferEnd(), position.getState());
    myTokenType = null;
  }
}

// Stand-in for the IDE platform's LexerBase: position save/restore by restarting at the offset.
package com.intellij.lexer;

import org.jetbrains.annotations.NotNull;

public abstract class LexerBase extends Lexer {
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
    start(getBufferSequence(), position.getOffset(), getBufferEnd(), position.getState());
  }
}

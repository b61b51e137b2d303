// Stand-in for the IDE platform's LexerPosition: a saved lexer offset and state.
package com.intellij.lexer;

public interface LexerPosition {
  int getOffset();

  int getState();
}

// Stand-in for the IDE platform's RestartableLexer: a lexer that says where it may be restarted.
package com.intellij.lexer;

import org.jetbrains.annotations.NotNull;

public interface RestartableLexer {
  int getStartState();

  boolean isRestartableState(int state);

  void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState, TokenIterator tokenIterator);
}

// Stand-in for the IDE platform's IdAndToDoScannerBasedOnFilterLexer: makes the filter lexer that scans a file for words and TODO items.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;

public interface IdAndToDoScannerBasedOnFilterLexer {
  @NotNull Lexer createLexer(@NotNull OccurrenceConsumer consumer);
}

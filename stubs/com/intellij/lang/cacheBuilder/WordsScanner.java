// Stand-in for the IDE platform's WordsScanner: splits a file's text into the words that find-usages indexes.
package com.intellij.lang.cacheBuilder;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public interface WordsScanner {
  void processWords(@NotNull CharSequence fileText, @NotNull Processor<? super WordOccurrence> processor);
}

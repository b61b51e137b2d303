// Stand-in for the IDE platform's ReaderModeProvider: the kinds of reader mode (showing code rendered for reading).
package com.intellij.codeInsight.actions;

public interface ReaderModeProvider {
  enum ReaderMode {
    LIBRARIES_AND_READ_ONLY, LIBRARIES, READ_ONLY
  }
}

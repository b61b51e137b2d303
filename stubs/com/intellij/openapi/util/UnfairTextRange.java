// Stand-in for the IDE platform's UnfairTextRange: a text range whose end may come before its start (an empty or inverted selection).
package com.intellij.openapi.util;

public class UnfairTextRange extends TextRange {
  public UnfairTextRange(int startOffset, int endOffset) {
    super(startOffset, endOffset, false);
  }
}

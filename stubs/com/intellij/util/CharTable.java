// Stand-in for the IDE platform's CharTable: shares equal token texts.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface CharTable {
  CharTable IDENTITY = text -> text;

  @NotNull CharSequence intern(@NotNull CharSequence text);

  default @NotNull CharSequence intern(@NotNull CharSequence baseText, int startOffset, int endOffset) {
    return intern(baseText.subSequence(startOffset, endOffset));
  }
}

// Stand-in for the IDE platform's EditorHighlighter: the highlighted tokens of an editor's text.
package com.intellij.openapi.editor.highlighter;

import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  @NotNull HighlighterIterator createIterator(int startOffset);

  void setText(@NotNull CharSequence text);
}

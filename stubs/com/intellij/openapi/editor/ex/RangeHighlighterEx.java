// Stand-in for the IDE platform's RangeHighlighterEx: a range highlighter of the editor's own markup.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.RangeHighlighter;

public interface RangeHighlighterEx extends RangeHighlighter {
}

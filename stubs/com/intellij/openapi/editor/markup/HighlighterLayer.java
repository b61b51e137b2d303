// Stand-in for the IDE platform's HighlighterLayer: the layers highlighters are drawn in, lowest first.
package com.intellij.openapi.editor.markup;

public interface HighlighterLayer {
  int CARET_ROW = 1000;
  int SYNTAX = 2000;
  int ADDITIONAL_SYNTAX = 3000;
  int GUARDED_BLOCKS = 3500;
  int WEAK_WARNING = 3750;
  int WARNING = 4000;
  int ERROR = 5000;
  int ELEMENT_UNDER_CARET = 5500;
  int SELECTION = 6000;
  int FIRST = CARET_ROW;
  int LAST = SELECTION;
}

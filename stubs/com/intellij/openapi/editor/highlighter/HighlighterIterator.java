// Stand-in for the IDE platform's HighlighterIterator: walks the highlighted tokens of a text.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  int getStart();

  int getEnd();

  IElementType getTokenType();

  /** The highlighting keys of the token, as its syntax highlighter gives them. */
  TextAttributesKey[] getTextAttributesKeys();

  void advance();

  void retreat();

  boolean atEnd();

  /** The document whose text the tokens cover. */
  default com.intellij.openapi.editor.Document getDocument() {
    throw new UnsupportedOperationException("this iterator is not over a document");
  }
}

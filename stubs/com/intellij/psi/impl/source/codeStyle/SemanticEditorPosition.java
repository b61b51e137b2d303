// Stand-in for the IDE platform's SemanticEditorPosition: a place in the editor's tokens, seen through the meaning (syntax element) a language gives them.
package com.intellij.psi.impl.source.codeStyle;

public final class SemanticEditorPosition {
  /** What a token means to a line indent provider (braces, keywords, comments, ...). */
  public interface SyntaxElement {
  }

  private SemanticEditorPosition() { }
}

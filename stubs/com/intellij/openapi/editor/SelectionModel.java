// Stand-in for the IDE platform's SelectionModel: the selected range of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  boolean hasSelection();

  /** Whether this (or, with anyCaret, any) caret has a selection; an editor here has one caret. */
  default boolean hasSelection(boolean anyCaret) { return hasSelection(); }

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  default String getSelectedText() {
    return hasSelection() ? getEditor().getDocument().getText().substring(getSelectionStart(), getSelectionEnd()) : null;
  }

  Editor getEditor();

  default void selectLineAtCaret() {
    Document document = getEditor().getDocument();
    int line = document.getLineNumber(getEditor().getCaretModel().getOffset());
    int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) : document.getLineEndOffset(line);
    setSelection(document.getLineStartOffset(line), end);
  }

  default int getLeadSelectionOffset() { return getEditor().getCaretModel().getOffset(); }
}

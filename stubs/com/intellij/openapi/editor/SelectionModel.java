// Stand-in for the IDE platform's SelectionModel: the selected range of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  boolean hasSelection();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  default String getSelectedText() {
    return hasSelection() ? getEditor().getDocument().getText().substring(getSelectionStart(), getSelectionEnd()) : null;
  }

  Editor getEditor();
}

// Stand-in for the IDE platform's Caret: one caret of an editor, with its own selection.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Caret {
  @NotNull Editor getEditor();

  int getOffset();

  void moveToOffset(int offset);

  default @NotNull LogicalPosition getLogicalPosition() { return getEditor().offsetToLogicalPosition(getOffset()); }

  /**
   * Every caret here shares the editor's one selection; the platform keeps a selection per caret.
   */
  default boolean hasSelection() { return getEditor().getSelectionModel().hasSelection(); }

  default int getSelectionStart() { return getEditor().getSelectionModel().getSelectionStart(); }

  default int getSelectionEnd() { return getEditor().getSelectionModel().getSelectionEnd(); }

  default @Nullable String getSelectedText() { return getEditor().getSelectionModel().getSelectedText(); }

  default void setSelection(int startOffset, int endOffset) { getEditor().getSelectionModel().setSelection(startOffset, endOffset); }

  default void removeSelection() { getEditor().getSelectionModel().removeSelection(); }
}

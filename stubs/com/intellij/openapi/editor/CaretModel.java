// Stand-in for the IDE platform's CaretModel: where the caret of an editor stands.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  /** Moves the caret by columns and lines, staying inside the document. */
  default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    // Throws here; the platform's model moves the caret.
    throw new UnsupportedOperationException("this caret moves by offset only");
  }

  default @NotNull Caret getCurrentCaret() { throw new UnsupportedOperationException("this caret model has no caret objects"); }

  /**
   * Always 1 here; the platform's model can hold several carets.
   */
  default int getCaretCount() { return 1; }

  default void addCaretListener(@NotNull com.intellij.openapi.editor.event.CaretListener listener) {
    throw new UnsupportedOperationException("this caret model tells no listeners");
  }

  default void removeCaretListener(@NotNull com.intellij.openapi.editor.event.CaretListener listener) {
  }

  default @NotNull LogicalPosition getLogicalPosition() { return getCurrentCaret().getLogicalPosition(); }

  /** The stand-in folds and wraps nothing, so the visual position is the logical one. */
  default @NotNull VisualPosition getVisualPosition() {
    LogicalPosition position = getLogicalPosition();
    return new VisualPosition(position.line, position.column);
  }

  /** Moves the caret to the line and column of its editor's document. */
  default void moveToLogicalPosition(@NotNull LogicalPosition pos) { moveToOffset(getCurrentCaret().getEditor().logicalPositionToOffset(pos)); }
}

// Stand-in for the IDE platform's CaretEvent: a caret moved from one position to another.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class CaretEvent extends EventObject {
  private final LogicalPosition myOldPosition;
  private final LogicalPosition myNewPosition;

  public CaretEvent(@NotNull Editor editor, @NotNull LogicalPosition oldPosition, @NotNull LogicalPosition newPosition) {
    super(editor);
    myOldPosition = oldPosition;
    myNewPosition = newPosition;
  }

  public @NotNull Editor getEditor() { return (Editor)getSource(); }

  public @NotNull LogicalPosition getOldPosition() { return myOldPosition; }

  public @NotNull LogicalPosition getNewPosition() { return myNewPosition; }
}

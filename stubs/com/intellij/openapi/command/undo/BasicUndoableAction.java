// Stand-in for the IDE platform's BasicUndoableAction: an undoable action of the current command.
package com.intellij.openapi.command.undo;

public abstract class BasicUndoableAction implements UndoableAction {
  protected BasicUndoableAction() {
  }
}

// Stand-in for the IDE platform's UndoableAction: a change that can be undone and redone.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo();

  void redo();

  default boolean isGlobal() { return false; }
}

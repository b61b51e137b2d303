// Stand-in for the IDE platform's UndoManager: the project's history of undoable actions.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

public class UndoManager {
  private static final Key<UndoManager> KEY = new Key<>("UndoManager");
  private static final UndoManager GLOBAL = new UndoManager();
  private final Deque<UndoableAction> myUndoStack = new ArrayDeque<>();
  private final Deque<UndoableAction> myRedoStack = new ArrayDeque<>();
  private boolean myUndoOrRedoInProgress;

  public static @NotNull UndoManager getInstance(@NotNull Project project) {
    synchronized (UndoManager.class) {
      UndoManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new UndoManager();
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public static @NotNull UndoManager getGlobalInstance() { return GLOBAL; }

  public synchronized void undoableActionPerformed(@NotNull UndoableAction action) {
    if (myUndoOrRedoInProgress) return;
    myUndoStack.push(action);
    myRedoStack.clear();
  }

  /**
   * The editor is ignored: one stack serves the whole project, while the platform keeps undo per
   * document.
   */
  public synchronized boolean isUndoAvailable(@Nullable FileEditor editor) { return !myUndoStack.isEmpty(); }

  public synchronized boolean isRedoAvailable(@Nullable FileEditor editor) { return !myRedoStack.isEmpty(); }

  public boolean isUndoOrRedoInProgress() { return myUndoOrRedoInProgress; }

  public synchronized void undo(@Nullable FileEditor editor) {
    UndoableAction action = myUndoStack.poll();
    if (action == null) return;
    myUndoOrRedoInProgress = true;
    try {
      action.undo();
    }
    finally {
      myUndoOrRedoInProgress = false;
    }
    myRedoStack.push(action);
  }

  public synchronized void redo(@Nullable FileEditor editor) {
    UndoableAction action = myRedoStack.poll();
    if (action == null) return;
    myUndoOrRedoInProgress = true;
    try {
      action.redo();
    }
    finally {
      myUndoOrRedoInProgress = false;
    }
    myUndoStack.push(action);
  }
}

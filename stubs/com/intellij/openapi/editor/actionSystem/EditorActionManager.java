// Stand-in for the IDE platform's EditorActionManager: the handlers of the editor's actions, by action id.
package com.intellij.openapi.editor.actionSystem;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorActionManager {
  private static final EditorActionManager INSTANCE = new EditorActionManager();
  private final Map<String, EditorActionHandler> myHandlers = new ConcurrentHashMap<>();

  public static @NotNull EditorActionManager getInstance() { return INSTANCE; }

  /** The handler of the action; an action without one runs a handler that refuses (the action is not available here). */
  public @NotNull EditorActionHandler getActionHandler(@NotNull String actionId) {
    return myHandlers.computeIfAbsent(actionId, id -> new EditorActionHandler() { });
  }

  /** Sets the action's handler and gives the one it had. */
  public EditorActionHandler setActionHandler(@NotNull String actionId, @NotNull EditorActionHandler handler) {
    return myHandlers.put(actionId, handler);
  }
}

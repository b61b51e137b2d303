// Stand-in for the IDE platform's Keymap: the shortcuts assigned to action ids.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Keymap {
  private final Map<String, List<Shortcut>> myShortcuts = new LinkedHashMap<>();

  /** The shortcuts of the action, in the order they were assigned; none when the action has none here. */
  public synchronized Shortcut @NotNull [] getShortcuts(@NotNull String actionId) {
    List<Shortcut> shortcuts = myShortcuts.get(actionId);
    return shortcuts == null ? new Shortcut[0] : shortcuts.toArray(new Shortcut[0]);
  }

  public synchronized void addShortcut(@NotNull String actionId, @NotNull Shortcut shortcut) {
    myShortcuts.computeIfAbsent(actionId, k -> new ArrayList<>()).add(shortcut);
  }
}

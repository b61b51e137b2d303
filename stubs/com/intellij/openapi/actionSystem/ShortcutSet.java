// Stand-in for the IDE platform's ShortcutSet: the shortcuts of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
  Shortcut @NotNull [] getShortcuts();

  default boolean hasShortcuts() { return getShortcuts().length > 0; }
}

// Stand-in for the IDE platform's ProxyShortcutSet: the shortcuts of an action as the active keymap gives them, looked up each time.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.keymap.KeymapManager;
import org.jetbrains.annotations.NotNull;

public final class ProxyShortcutSet implements ShortcutSet {
  private final String myActionId;

  public ProxyShortcutSet(@NotNull String actionId) {
    myActionId = actionId;
  }

  public @NotNull String getActionId() {
    return myActionId;
  }

  @Override
  public Shortcut @NotNull [] getShortcuts() {
    return KeymapManager.getInstance().getActiveKeymap().getShortcuts(myActionId);
  }
}

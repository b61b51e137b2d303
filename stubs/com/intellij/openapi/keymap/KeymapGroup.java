// Stand-in for the IDE platform's KeymapGroup: a named group of actions in the keymap settings tree.
package com.intellij.openapi.keymap;

import org.jetbrains.annotations.NotNull;

public interface KeymapGroup {
  void addActionId(@NotNull String id);

  void addGroup(@NotNull KeymapGroup group);
}

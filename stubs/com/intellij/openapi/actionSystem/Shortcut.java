// Stand-in for the IDE platform's Shortcut: a key or mouse combination that invokes an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class Shortcut {
  public abstract boolean isKeyboard();

  public abstract boolean startsWith(@NotNull Shortcut shortcut);
}

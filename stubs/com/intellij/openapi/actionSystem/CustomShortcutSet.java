// Stand-in for the IDE platform's CustomShortcutSet: a fixed set of shortcuts.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut @NotNull ... shortcuts) { myShortcuts = shortcuts.clone(); }

  public CustomShortcutSet(@NotNull KeyStroke keyStroke) { this(new KeyboardShortcut(keyStroke, null)); }

  public CustomShortcutSet(int keyCode) { this(KeyStroke.getKeyStroke(keyCode, 0)); }

  @Override
  public Shortcut @NotNull [] getShortcuts() { return myShortcuts.clone(); }
}

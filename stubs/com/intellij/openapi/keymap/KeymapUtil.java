// Stand-in for the IDE platform's KeymapUtil: the text of shortcuts. This host has no keymap, so actions have no shortcuts of their own.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  /** The first keyboard shortcut of the action in the keymap; "" as no keymap assigns one here. */
  public static @NotNull String getFirstKeyboardShortcutText(@NotNull String actionId) {
    return "";
  }

  public static @NotNull String getFirstKeyboardShortcutText(@Nullable AnAction action) {
    return "";
  }

  /** The shortcuts the keymap gives the action; none, as this host has no keymap. */
  public static @NotNull com.intellij.openapi.actionSystem.ShortcutSet getActiveKeymapShortcuts(@Nullable String actionId) {
    return com.intellij.openapi.actionSystem.CustomShortcutSet.EMPTY;
  }

  /** The shortcuts as the user reads them, for example "Ctrl+Shift+A, F2". */
  public static @NotNull String getShortcutsText(Shortcut @NotNull [] shortcuts) {
    List<String> texts = new ArrayList<>();
    for (Shortcut shortcut : shortcuts) {
      String text = getShortcutText(shortcut);
      if (!text.isEmpty()) texts.add(text);
    }
    return String.join(", ", texts);
  }

  public static @NotNull String getShortcutText(@NotNull Shortcut shortcut) {
    if (shortcut instanceof KeyboardShortcut) {
      KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut;
      String text = getKeystrokeText(keyboardShortcut.getFirstKeyStroke());
      KeyStroke second = keyboardShortcut.getSecondKeyStroke();
      return second == null ? text : text + ", " + getKeystrokeText(second);
    }
    return shortcut.toString();
  }

  public static @NotNull String getKeystrokeText(@Nullable KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    // Modifiers come from AWT here, joined by "+"; the platform formats them itself, with symbols
    // on macOS.
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED ? String.valueOf(keyStroke.getKeyChar()) : KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}

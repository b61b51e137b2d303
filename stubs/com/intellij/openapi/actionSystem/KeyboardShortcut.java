// Stand-in for the IDE platform's KeyboardShortcut: one or two keystrokes.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.Objects;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(@NotNull KeyStroke firstKeyStroke, @Nullable KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  /** Parses a keystroke as javax.swing.KeyStroke.getKeyStroke does ("control L"). */
  public static @NotNull KeyboardShortcut fromString(@NotNull String s) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(s);
    if (keyStroke == null) throw new IllegalArgumentException("not a keystroke: " + s);
    return new KeyboardShortcut(keyStroke, null);
  }

  public @NotNull KeyStroke getFirstKeyStroke() { return myFirstKeyStroke; }

  public @Nullable KeyStroke getSecondKeyStroke() { return mySecondKeyStroke; }

  @Override
  public boolean isKeyboard() { return true; }

  @Override
  public boolean startsWith(@NotNull Shortcut shortcut) {
    // Compares only the first keystrokes, while the platform also needs the other shortcut's
    // second keystroke, if any, to match.
    return shortcut instanceof KeyboardShortcut && myFirstKeyStroke.equals(((KeyboardShortcut)shortcut).myFirstKeyStroke);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof KeyboardShortcut && myFirstKeyStroke.equals(((KeyboardShortcut)o).myFirstKeyStroke) &&
           Objects.equals(mySecondKeyStroke, ((KeyboardShortcut)o).mySecondKeyStroke);
  }

  @Override
  public int hashCode() { return Objects.hash(myFirstKeyStroke, mySecondKeyStroke); }

  @Override
  public String toString() { return mySecondKeyStroke == null ? myFirstKeyStroke.toString() : myFirstKeyStroke + ", " + mySecondKeyStroke; }
}

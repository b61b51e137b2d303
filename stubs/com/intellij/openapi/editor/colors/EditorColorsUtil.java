// Stand-in for the IDE platform's EditorColorsUtil: picks the color scheme to use.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class EditorColorsUtil {
  private EditorColorsUtil() { }

  /** The global scheme (the stand-in always has one). */
  public static @NotNull EditorColorsScheme getGlobalOrDefaultColorScheme() { return EditorColorsManager.getInstance().getGlobalScheme(); }
}

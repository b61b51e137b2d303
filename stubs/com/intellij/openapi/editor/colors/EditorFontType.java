// Stand-in for the IDE platform's EditorFontType: the editor's font styles.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public enum EditorFontType {
  PLAIN, BOLD, ITALIC, BOLD_ITALIC, CONSOLE_PLAIN, CONSOLE_BOLD, CONSOLE_ITALIC, CONSOLE_BOLD_ITALIC;

  /**
   * A fixed font here, not the scheme's editor font.
   */
  public static @NotNull Font getGlobalPlainFont() { return new Font(Font.MONOSPACED, Font.PLAIN, 13); }
}

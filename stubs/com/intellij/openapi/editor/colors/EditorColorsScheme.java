// Stand-in for the IDE platform's EditorColorsScheme: a named color scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public interface EditorColorsScheme {
  @NotNull String getName();

  /** The attributes set for the key, else those of its fallback keys; null when none is set (this plain scheme sets none). */
  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(TextAttributesKey key) { return null; }

  default void setAttributes(@NotNull TextAttributesKey key, com.intellij.openapi.editor.markup.TextAttributes attributes) {
    throw new UnsupportedOperationException("scheme " + getName() + " is read-only");
  }

  default @org.jetbrains.annotations.Nullable java.awt.Color getColor(ColorKey key) { return key == null ? null : key.getDefaultColor(); }

  default void setColor(ColorKey key, @org.jetbrains.annotations.Nullable java.awt.Color color) {
    throw new UnsupportedOperationException("scheme " + getName() + " is read-only");
  }

  /**
   * These colors are fixed here; a platform scheme gives its own background and foreground.
   */
  default @NotNull java.awt.Color getDefaultBackground() { return java.awt.Color.WHITE; }

  default @NotNull java.awt.Color getDefaultForeground() { return java.awt.Color.BLACK; }
}

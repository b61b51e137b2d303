// Stand-in for the IDE platform's EditorColorsScheme: a named color scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public interface EditorColorsScheme {
  @NotNull String getName();
}

// Stand-in for the IDE platform's EditorEx: an editor with its highlighter, file and own color scheme.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorEx extends Editor {
  @Nullable VirtualFile getVirtualFile();

  @NotNull EditorHighlighter getHighlighter();

  void setHighlighter(@NotNull EditorHighlighter highlighter);

  void setColorsScheme(@NotNull EditorColorsScheme scheme);

  /** A scheme of the editor's own that shows the given one for what it does not set itself. */
  @NotNull EditorColorsScheme createBoundColorSchemeDelegate(@Nullable EditorColorsScheme customGlobalScheme);

  void setViewer(boolean isViewer);

  /** The editor's gutter. */
  default @NotNull EditorGutterComponentEx getGutterComponentEx() { return new EditorGutterComponentEx(); }
}

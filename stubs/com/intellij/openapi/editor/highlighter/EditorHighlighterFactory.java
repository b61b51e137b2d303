// Stand-in for the IDE platform's EditorHighlighterFactory: the editor highlighter of a file, from its file type.
package com.intellij.openapi.editor.highlighter;

import com.intellij.ide.highlighter.HighlighterFactory;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory ourInstance = new EditorHighlighterFactory();

  public static @NotNull EditorHighlighterFactory getInstance() { return ourInstance; }

  /**
   * This stub ignores the scheme; the platform's factory hands it to the highlighter it makes.
   */
  public @NotNull EditorHighlighter createEditorHighlighter(@NotNull VirtualFile file, @NotNull EditorColorsScheme scheme, @Nullable Project project) {
    return HighlighterFactory.createHighlighter(project, file);
  }

  /** A highlighter over the syntax highlighter's lexer (the scheme's colors are not painted here). */
  public @NotNull EditorHighlighter createEditorHighlighter(@NotNull com.intellij.openapi.fileTypes.SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    return HighlighterFactory.createHighlighter(highlighter);
  }

  public @NotNull EditorHighlighter createEditorHighlighter(@Nullable Project project, @NotNull VirtualFile file) {
    return HighlighterFactory.createHighlighter(project, file);
  }
}

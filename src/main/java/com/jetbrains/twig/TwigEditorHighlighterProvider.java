package com.jetbrains.twig;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives Twig files their layered editor highlighter: Twig tokens with Twig colors, the template
 * text between them highlighted by the data language.
 */
public class TwigEditorHighlighterProvider implements EditorHighlighterProvider {
  /**
   * The file type is not used. The layers depend only on the project, the file and the scheme, and
   * each call builds a new highlighter.
   */
  @Override
  public EditorHighlighter getEditorHighlighter(@Nullable Project project,
                                                @NotNull FileType fileType,
                                                @Nullable VirtualFile virtualFile,
                                                @NotNull EditorColorsScheme colors) {
    // Project and file may be null; they are passed on unchanged to the highlighter.
    return new TwigHighlighter(project, virtualFile, colors);
  }
}

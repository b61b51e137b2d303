package com.jetbrains.smarty;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives Smarty templates their layered editor highlighter: Smarty tokens with Smarty colors, the
 * template text between them highlighted by the data language.
 */
public class SmartyEditorHighlighterProvider implements EditorHighlighterProvider {
  /**
   * Each call builds a new highlighter; without a project or a file the template text is
   * highlighted as plain text.
   */
  @Override
  public EditorHighlighter getEditorHighlighter(@Nullable Project project,
                                                @NotNull FileType fileType,
                                                @Nullable VirtualFile virtualFile,
                                                @NotNull EditorColorsScheme colors) {
    // Project and file may be null; they are passed on unchanged to the highlighter.
    return new SmartyHighlighter(project, virtualFile, colors);
  }
}

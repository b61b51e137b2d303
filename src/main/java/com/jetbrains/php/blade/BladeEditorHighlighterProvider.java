/*
 * Supplies the editor highlighter for Blade files: every request gets a new BladeEditorHighlighter
 * built from the project, the file and the color scheme.
 */
package com.jetbrains.php.blade;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.blade.highlighter.BladeEditorHighlighter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeEditorHighlighterProvider implements EditorHighlighterProvider {
  @Override
  public EditorHighlighter getEditorHighlighter(@Nullable final Project project,
                                                @NotNull final FileType fileType,
                                                @Nullable final VirtualFile virtualFile,
                                                @NotNull final EditorColorsScheme colors) {
    // Project and virtualFile may be null and are passed on unchanged; fileType is ignored, so the
    // same highlighter class serves every file type this provider is registered for.
    return new BladeEditorHighlighter(project, virtualFile, colors);
  }
}

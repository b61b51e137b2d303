// Stand-in for the IDE platform's HighlighterFactory: creates the editor highlighter of a file from its file type's syntax highlighter.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeExtensionPoint;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HighlighterFactory {
  private HighlighterFactory() {
  }

  private static final ExtensionPointName<FileTypeExtensionPoint<EditorHighlighterProvider>> EDITOR_HIGHLIGHTER_PROVIDER =
    ExtensionPointName.create("com.intellij.editorHighlighterProvider");

  /** The default color scheme. */
  private static final EditorColorsScheme DEFAULT_SCHEME = () -> "Default";

  /**
   * The highlighter from the editor highlighter provider registered for the file's type, else one
   * over the syntax highlighter of the file type.
   */
  public static @NotNull EditorHighlighter createHighlighter(@Nullable Project project, @NotNull VirtualFile file) {
    FileType fileType = FileTypeManager.getInstance().getFileTypeByFile(file);
    for (FileTypeExtensionPoint<EditorHighlighterProvider> point : EDITOR_HIGHLIGHTER_PROVIDER.getExtensionList()) {
      if (fileType.getName().equals(point.filetype)) {
        // Gets a fixed default scheme here; the platform passes the global colour scheme.
        EditorHighlighter highlighter = point.getInstance().getEditorHighlighter(project, fileType, file, DEFAULT_SCHEME);
        if (highlighter != null) return highlighter;
      }
    }
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(fileType, project, file);
    return new LexerEditorHighlighter(highlighter != null ? highlighter : new PlainSyntaxHighlighter());
  }

  public static @NotNull EditorHighlighter createHighlighter(@NotNull SyntaxHighlighter highlighter) {
    return new LexerEditorHighlighter(highlighter);
  }
}

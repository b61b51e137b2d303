// Stand-in for the IDE platform's SyntaxHighlighterFactory: creates highlighters, found by language through the extension point.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY =
    new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");

  public abstract @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);

  /** The highlighter registered for the language, or a plain one when there is none. */
  public static @NotNull SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project, @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = LANGUAGE_FACTORY.forLanguage(language);
    return factory != null ? factory.getSyntaxHighlighter(project, file) : new PlainSyntaxHighlighter();
  }

  public static @NotNull SyntaxHighlighter getSyntaxHighlighter(@NotNull FileType fileType, @Nullable Project project, @Nullable VirtualFile file) {
    if (fileType instanceof LanguageFileType) {
      return getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file);
    }
    // Never null here and asks no file-type provider; the platform's version can return null.
    return new PlainSyntaxHighlighter();
  }
}

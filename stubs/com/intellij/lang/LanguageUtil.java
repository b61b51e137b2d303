// Stand-in for the IDE platform's LanguageUtil: the language of a file, from its file type.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageUtil {
  private LanguageUtil() { }

  /** The language of the file's type, or null for a file type that has no language (binary, plain). */
  public static @Nullable Language getLanguageForPsi(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    // Project is ignored and no language substitutor applies, unlike the platform.
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    return type instanceof LanguageFileType languageFileType ? languageFileType.getLanguage() : null;
  }

  /** Whether code of the language can be injected into string literals of another (any language with a parser can). */
  public static boolean isInjectableLanguage(@NotNull Language language) {
    return language != Language.ANY && LanguageParserDefinitions.INSTANCE.forLanguage(language) != null;
  }
}

// Stand-in for the IDE platform's LanguageFileType: a text file type whose files are in one language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;
  private final boolean mySecondary;

  protected LanguageFileType(@NotNull Language language) { this(language, false); }

  protected LanguageFileType(@NotNull Language language, boolean secondary) {
    myLanguage = language;
    mySecondary = secondary;
  }

  public final @NotNull Language getLanguage() { return myLanguage; }

  public boolean isSecondary() { return mySecondary; }

  /** The extensions that map to this type; the default extension unless a type lists more. */
  public String @NotNull [] getExtensions() { return new String[]{getDefaultExtension()}; }

  @Override
  public final boolean isBinary() { return false; }
}

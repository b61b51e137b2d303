/*
 * Defines Blade as a case-sensitive template language singleton with the ID "Blade", linked to
 * BladeFileType and shown under its localized name from BladeBundle.
 */
package com.jetbrains.php.blade;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.templateLanguages.TemplateLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * Because this implements TemplateLanguage, the mapping constructor of BladeFileViewProvider never
 * uses Blade as a data language and falls back to plain text instead.
 */
public final class BladeLanguage extends Language implements TemplateLanguage {
  public static final Language INSTANCE = new BladeLanguage();

  private BladeLanguage() {
    super("Blade");
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return BladeFileType.INSTANCE;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return BladeBundle.message("language.name");
  }

  @Override
  public boolean isCaseSensitive() {
    return true;
  }
}

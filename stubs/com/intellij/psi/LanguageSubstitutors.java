// Stand-in for com.intellij.psi.LanguageSubstitutors: applies the substitutors registered for a language (EP lang.substitutor).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class LanguageSubstitutors extends LanguageExtension<LanguageSubstitutor> {
  private static final LanguageSubstitutors INSTANCE = new LanguageSubstitutors();

  private LanguageSubstitutors() { super("com.intellij.lang.substitutor"); }

  public static @NotNull LanguageSubstitutors getInstance() { return INSTANCE; }

  /** The language the first substitutor of the language gives for the file, else the language itself. */
  public @NotNull Language substituteLanguage(@NotNull Language lang, @NotNull VirtualFile file, @NotNull Project project) {
    for (LanguageSubstitutor substitutor : allForLanguage(lang)) {
      Language language = substitutor.getLanguage(file, project);
      if (language != null && language != lang) return language;
    }
    return lang;
  }
}

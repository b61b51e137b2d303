// Stand-in for com.intellij.psi.LanguageSubstitutor (EP lang.substitutor): gives another language for a file of a language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageSubstitutor {
  /** The language the file should have instead; null to keep it. */
  public abstract @Nullable Language getLanguage(@NotNull VirtualFile file, @NotNull Project project);
}

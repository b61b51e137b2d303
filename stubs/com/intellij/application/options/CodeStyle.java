// Stand-in for the IDE platform's CodeStyle: finds the code style settings that apply to a project or file.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private static final Key<CodeStyleSettings> SETTINGS_KEY = Key.create("stand-in project code style");

  private CodeStyle() { }

  public static @NotNull CodeStyleSettings getSettings(@NotNull Project project) {
    synchronized (SETTINGS_KEY) {
      CodeStyleSettings settings = project.getUserData(SETTINGS_KEY);
      if (settings == null) {
        settings = new CodeStyleSettings();
        project.putUserData(SETTINGS_KEY, settings);
      }
      return settings;
    }
  }

  public static @NotNull CodeStyleSettings getSettings(@NotNull PsiFile file) {
    return getSettings(file.getProject());
  }

  public static <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull PsiFile file, @NotNull Class<T> aClass) {
    return getSettings(file).getCustomSettings(aClass);
  }

  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return getSettings(file).getCommonSettings(language);
  }
}

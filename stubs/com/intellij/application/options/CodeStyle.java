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
        readProjectScheme(project, settings);
        project.putUserData(SETTINGS_KEY, settings);
      }
      return settings;
    }
  }

  public static @NotNull CodeStyleSettings getSettings(@NotNull PsiFile file) {
    // The file itself is ignored and the project's settings are given, whereas the platform can
    // give a file settings of its own.
    return getSettings(file.getProject());
  }

  public static <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull PsiFile file, @NotNull Class<T> aClass) {
    return getSettings(file).getCustomSettings(aClass);
  }

  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return getSettings(file).getCommonSettings(language);
  }

  /** The project's own code style, where its folder has one ({@code .idea/codeStyles/Project.xml}, a {@code code_scheme} in it). */
  private static void readProjectScheme(@NotNull Project project, @NotNull CodeStyleSettings settings) {
    String base = project.getBasePath();
    if (base == null) return;
    java.nio.file.Path file = java.nio.file.Path.of(base, ".idea", "codeStyles", "Project.xml");
    if (!java.nio.file.Files.isRegularFile(file)) return;
    try {
      org.jdom.Element root = com.intellij.openapi.util.JDOMUtil.load(java.nio.file.Files.readString(file));
      org.jdom.Element scheme = root.getName().equals("code_scheme") ? root : root.getChild("code_scheme");
      if (scheme != null) settings.readExternal(scheme);
    }
    catch (Exception e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(CodeStyle.class).warn("cannot read " + file + ": " + e);
    }
  }
}

// Stand-in for the IDE platform's CodeStyleSettings: the code style of a project, with the shared options per language and each language's own options.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new HashMap<>();
  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new HashMap<>();

  /** The options of the class, made with its (CodeStyleSettings) constructor on first request. */
  public synchronized <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull Class<T> aClass) {
    CustomCodeStyleSettings settings = myCustomSettings.get(aClass);
    if (settings == null) {
      try {
        settings = aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create " + aClass.getName(), e);
      }
      myCustomSettings.put(aClass, settings);
    }
    return aClass.cast(settings);
  }

  public synchronized @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommonSettings.computeIfAbsent(language, CommonCodeStyleSettings::new);
  }
}

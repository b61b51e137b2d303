// Stand-in for the IntelliLang plug-in's InjectorUtils: records on an injection host which support injected which language.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InjectorUtils {
  /** The support that injected into the host, as the injection's settings and undo actions find it. */
  public static final Key<LanguageInjectionSupport> LANGUAGE_INJECTION_SUPPORT = Key.create("LANGUAGE_INJECTION_SUPPORT");
  /** The language the support injected into the host. */
  public static final Key<Language> INJECTED_LANGUAGE = Key.create("INJECTED_LANGUAGE");
  /** Whether the injection can be edited in the support's settings. */
  public static final Key<Boolean> SETTINGS_AVAILABLE = Key.create("INJECTION_SETTINGS_AVAILABLE");

  private InjectorUtils() {
  }

  public static void registerSupport(@NotNull LanguageInjectionSupport support, boolean settingsAvailable, @NotNull PsiElement element,
                                     @Nullable Language language) {
    element.putUserData(LANGUAGE_INJECTION_SUPPORT, support);
    element.putUserData(INJECTED_LANGUAGE, language);
    element.putUserData(SETTINGS_AVAILABLE, settingsAvailable);
  }
}

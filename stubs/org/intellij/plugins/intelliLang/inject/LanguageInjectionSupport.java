// Stand-in for the IntelliLang plug-in's LanguageInjectionSupport: names the injection hosts of a language and the pattern classes for its injections.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageInjectionSupport {
  public static final ExtensionPointName<LanguageInjectionSupport> EP_NAME = ExtensionPointName.create("org.intellij.intelliLang.languageSupport");

  public abstract @NotNull String getId();

  public abstract Class<?> @NotNull [] getPatternClasses();

  /** Whether the host may carry an injection of this support. */
  public abstract boolean isApplicableTo(PsiLanguageInjectionHost host);

  /** Whether the configured injections are applied to the host by the default injector. */
  public abstract boolean useDefaultInjector(PsiLanguageInjectionHost host);

  public @Nullable String getHelpId() { return null; }

  /** The support registered under the id, or null. */
  public static @Nullable LanguageInjectionSupport findById(@NotNull String id) {
    for (LanguageInjectionSupport support : EP_NAME.getExtensionList()) {
      if (support.getId().equals(id)) return support;
    }
    return null;
  }
}

/*
 * Plugs Blade into IntelliLang injection support under the id "blade". It exposes BladePatterns
 * for pattern-based injection rules and applies only to BladeInjectableText hosts.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeInjectableText;

import org.intellij.plugins.intelliLang.inject.AbstractLanguageInjectionSupport;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BladeLanguageInjectionSupport extends AbstractLanguageInjectionSupport {
  @NonNls
  private static final String SUPPORT_ID = "blade";

  @Override
  public @NotNull String getId() {
    return SUPPORT_ID;
  }

  @Override
  public Class<?> @NotNull [] getPatternClasses() {
    return new Class[]{BladePatterns.class};
  }

  @Override
  public boolean useDefaultInjector(PsiLanguageInjectionHost host) {
    // Always returning true keeps the default injector in use for every host.
    return true;
  }

  @Override
  public boolean isApplicableTo(PsiLanguageInjectionHost host) {
    return host instanceof BladeInjectableText;
  }
}

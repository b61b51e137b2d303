/*
 * Injects languages that were registered as temporary injections in the project's registry.
 * doGetInjectedLanguage looks a valid string host up in that registry. processInjectedResult
 * registers the language the base class resolves for the context with the registry's injection
 * support, then runs the base processing.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.intellij.plugins.intelliLang.inject.InjectedLanguage;
import org.intellij.plugins.intelliLang.inject.InjectorUtils;
import org.intellij.plugins.intelliLang.inject.TemporaryPlacesRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTemporaryInjector extends PhpInjectorBase {
  @Override
  protected void processInjectedResult(PhpInjectionUtil.InjectionResult result, @NotNull PsiElement context) {
    final TemporaryPlacesRegistry registry = TemporaryPlacesRegistry.getInstance(context.getProject());
    final Pair<@Nullable PsiElement, Language> language = getInjectedLanguage(context);
    // A null pair means no language was resolved, so nothing is registered and only the base
    // processing runs.
    if (language != null) {
      InjectorUtils.registerSupport(registry.getLanguageInjectionSupport(), false, context, language.second);
    }

    super.processInjectedResult(result, context);
  }

  @Nullable
  @Override
  public Language doGetInjectedLanguage(@NotNull PsiElement context) {
    final TemporaryPlacesRegistry registry = TemporaryPlacesRegistry.getInstance(context.getProject());
    // Only valid injection hosts are looked up, and the lookup also needs the containing file; any
    // other element yields null.
    if (context instanceof PsiLanguageInjectionHost injectionHost && injectionHost.isValidHost()) {
      PsiFile file = context.getContainingFile();
      InjectedLanguage injectedLanguage = registry.getLanguageFor(injectionHost, file);
      if (injectedLanguage != null) {
        return injectedLanguage.getLanguage();
      }
    }

    return null;
  }
}

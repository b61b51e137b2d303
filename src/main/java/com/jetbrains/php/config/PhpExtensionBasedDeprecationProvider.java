/*
 * Decides whether a PHP named element counts as deprecated or unavailable by comparing the
 * project's PHP language level with a version string. isDeprecated falls back to the default level
 * when the version cannot be parsed. isNotAvailable checks the project level first and, when a
 * context is given, then a level derived from DFA conditions at that context. isAvailable limits
 * the provider to elements that have an extension name.
 */
package com.jetbrains.php.config;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.inspections.PhpLanguageLevelDfaProcessor;
import com.jetbrains.php.lang.psi.PhpDeprecationProvider;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks element as deprecated only if the project language level is greater or equal to the expected deprecate from level.
 */
public class PhpExtensionBasedDeprecationProvider implements PhpDeprecationProvider {
  @Override
  public boolean isDeprecated(@NotNull PhpNamedElement element, @NotNull String version) {
    // When parse yields null, the version is taken as PhpLanguageLevel.DEFAULT instead of failing.
    return getLanguageLevel(element).isAtLeast(ObjectUtils.notNull(PhpLanguageLevel.parse(version), PhpLanguageLevel.DEFAULT));
  }

  private static @NotNull PhpLanguageLevel getLanguageLevel(@NotNull PhpNamedElement element) {
    return PhpLanguageLevel.current(element.getProject());
  }

  @Override
  public boolean isNotAvailable(@Nullable PsiElement context, @NotNull PhpNamedElement element, @NotNull String version) {
    PhpLanguageLevel expectedLanguageLevel = PhpLanguageLevel.parse(version);
    // An unparseable version, or a project level that already meets it, leaves the element
    // available.
    if (expectedLanguageLevel == null || getLanguageLevel(element).isAtLeast(expectedLanguageLevel)) return false;
    // With no context there are no surrounding conditions to consult, so a project level below the
    // required one means unavailable.
    if (context == null) return true;
    PhpLanguageLevel languageLevelFromDFAConditions = PhpLanguageLevelDfaProcessor.getCurrentLanguageLevelFromDFAConditions(context);
    // A guarding condition can raise the effective level at the context. If no level is derived
    // from the conditions, or the derived level is still too low, the element stays unavailable.
    return languageLevelFromDFAConditions == null || !languageLevelFromDFAConditions.isAtLeast(expectedLanguageLevel);
  }

  @Override
  public boolean isAvailable(@NotNull PhpNamedElement element) {
    // Only elements for which PhpExtensionsManager reports an extension name are handled.
    return PhpExtensionsManager.getExtensionName(element) != null;
  }
}

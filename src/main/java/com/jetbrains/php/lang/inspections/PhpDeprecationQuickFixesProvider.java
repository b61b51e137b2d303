package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/** Gives fixes for a use of a deprecated declaration (the replacement it names, a newer API...). */
public interface PhpDeprecationQuickFixesProvider {
  /**
   * Providers registered under this name are asked on every report of the inspection.
   */
  ExtensionPointName<PhpDeprecationQuickFixesProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.deprecationQuickFixesProvider");

  /**
   * May return an empty collection; the fixes are offered after those of earlier providers.
   */
  @NotNull Collection<? extends LocalQuickFix> createFixes(@NotNull PsiElement deprecatedReference, @NotNull PhpNamedElement deprecatedElement);
}

package com.jetbrains.php.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the text that stands for a part of an injected string that is not a literal (a variable, a field, a call in a
 * concatenation), so that the injected language sees a plausible value instead of a gap; frameworks register one each.
 */
public interface PhpInjectionExternalFragmentSubstProvider {
  /**
   * Implementations are found only under this extension point name, so registrations must use
   * exactly this string.
   */
  ExtensionPointName<PhpInjectionExternalFragmentSubstProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.injectionExternalFragmentSubstProvider");

  /**
   * The substitute text for the fragment, injected into the host as the given language, or null when this provider has none.
   */
  @Nullable String getExtFragmentSubst(ASTNode fragment, PsiElement context, Language language);
}

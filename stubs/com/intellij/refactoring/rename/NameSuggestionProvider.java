// Stand-in for the IDE platform's NameSuggestionProvider: adds names to suggest for an element (nameSuggestionProvider extensions).
package com.intellij.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public interface NameSuggestionProvider {
  ExtensionPointName<NameSuggestionProvider> EP_NAME = ExtensionPointName.create("com.intellij.nameSuggestionProvider");

  /**
   * Void here; the platform's returns a nullable SuggestedNameInfo.
   */
  void getSuggestedNames(@NotNull PsiElement element, @Nullable PsiElement nameSuggestionContext, @NotNull Set<String> result);

  static void suggestNames(@NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext, @NotNull Set<String> result) {
    for (NameSuggestionProvider provider : EP_NAME.getExtensionList()) {
      provider.getSuggestedNames(psiElement, nameSuggestionContext, result);
    }
  }
}

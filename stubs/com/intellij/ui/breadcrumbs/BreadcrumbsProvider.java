// Stand-in for the IDE platform's BreadcrumbsProvider: which elements of a language show in the breadcrumbs, with their text.
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BreadcrumbsProvider {
  com.intellij.openapi.extensions.ExtensionPointName<BreadcrumbsProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.breadcrumbsInfoProvider");

  Language[] getLanguages();

  boolean acceptElement(@NotNull PsiElement element);

  @NotNull String getElementInfo(@NotNull PsiElement element);

  default @Nullable String getElementTooltip(@NotNull PsiElement element) { return null; }

  default @Nullable PsiElement getParent(@NotNull PsiElement element) { return element.getParent(); }
}

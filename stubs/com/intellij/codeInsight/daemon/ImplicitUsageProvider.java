// Stand-in for the IDE platform's ImplicitUsageProvider: tells that an element is used although no reference names it (implicitUsageProvider).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ImplicitUsageProvider {
  ExtensionPointName<ImplicitUsageProvider> EP_NAME = ExtensionPointName.create("com.intellij.implicitUsageProvider");

  boolean isImplicitUsage(@NotNull PsiElement element);

  default boolean isImplicitRead(@NotNull PsiElement element) { return false; }

  default boolean isImplicitWrite(@NotNull PsiElement element) { return false; }
}

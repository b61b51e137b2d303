// Stand-in for the IDE platform's UsageTypeProvider: the "usageTypeProvider" extension classifying usages.
package com.intellij.usages.impl.rules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UsageTypeProvider {
  ExtensionPointName<UsageTypeProvider> EP_NAME = new ExtensionPointName<>("com.intellij.usageTypeProvider");

  @Nullable UsageType getUsageType(@NotNull PsiElement element);

  /** The type given by the first provider that knows the element, or null. */
  static @Nullable UsageType getUsageTypeOf(@NotNull PsiElement element) {
    for (UsageTypeProvider provider : EP_NAME.getExtensionList()) {
      UsageType type = provider.getUsageType(element);
      if (type != null) return type;
    }
    return null;
  }
}

// Stand-in for com.intellij.psi.impl.source.DisabledIndentRangesProvider (EP disabledIndentRangesProvider): text ranges whose indent must stay as written.
package com.intellij.psi.impl.source;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface DisabledIndentRangesProvider {
  ExtensionPointName<DisabledIndentRangesProvider> EP_NAME = ExtensionPointName.create("com.intellij.disabledIndentRangesProvider");

  /** The ranges inside the element that re-indenting must leave alone; null when the provider has none. */
  @Nullable Collection<TextRange> getDisabledIndentRanges(@NotNull PsiElement element);
}

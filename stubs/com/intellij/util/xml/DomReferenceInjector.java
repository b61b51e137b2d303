// Stand-in for the IDE platform's DomReferenceInjector: expands macros in DOM values and adds references for them.
package com.intellij.util.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DomReferenceInjector {
  @Nullable String resolveString(@Nullable String unresolvedText, @NotNull ConvertContext context);

  PsiReference @NotNull [] inject(@Nullable String unresolvedText, @NotNull PsiElement element, @NotNull ConvertContext context);
}

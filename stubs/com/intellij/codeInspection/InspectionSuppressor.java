// Stand-in for the IDE platform's InspectionSuppressor: a language's way of switching inspections off at places (lang.inspectionSuppressor).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InspectionSuppressor {
  boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId);

  SuppressQuickFix @NotNull [] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId);
}

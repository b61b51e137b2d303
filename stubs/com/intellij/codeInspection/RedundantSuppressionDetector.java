// Stand-in for the IDE platform's RedundantSuppressionDetector: finds suppressions that suppress nothing.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RedundantSuppressionDetector {
  @Nullable String getSuppressionIds(@NotNull PsiElement element);

  boolean isSuppressionFor(@NotNull PsiElement elementWithSuppression, @NotNull PsiElement place, @NotNull String toolId);

  @Nullable LocalQuickFix createRemoveRedundantSuppressionFix(@NotNull String toolId);
}

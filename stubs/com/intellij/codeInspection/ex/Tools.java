// Stand-in for the IDE platform's Tools: one inspection's entry in a profile (its wrapper and whether it is on).
package com.intellij.codeInspection.ex;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Tools {
  @NotNull InspectionToolWrapper<?, ?> getTool();

  @Nullable InspectionToolWrapper<?, ?> getEnabledTool(@Nullable PsiElement element);

  @NotNull String getShortName();

  boolean isEnabled();
}

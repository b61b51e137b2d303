// Stand-in for the IDE platform's ChangeSignatureUsageProcessor: a language's part of change signature (changeSignatureUsageProcessor
// extensions): its usages, conflicts and how each usage and the method itself change.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

public interface ChangeSignatureUsageProcessor {
  ExtensionPointName<ChangeSignatureUsageProcessor> EP_NAME = ExtensionPointName.create("com.intellij.changeSignatureUsageProcessor");

  UsageInfo @NotNull [] findUsages(@NotNull ChangeInfo info);

  @NotNull MultiMap<PsiElement, String> findConflicts(@NotNull ChangeInfo info, Ref<UsageInfo[]> refUsages);

  boolean processUsage(@NotNull ChangeInfo changeInfo, @NotNull UsageInfo usageInfo, boolean beforeMethodChange, UsageInfo @NotNull [] usages);

  boolean processPrimaryMethod(@NotNull ChangeInfo changeInfo);

  boolean shouldPreviewUsages(@NotNull ChangeInfo changeInfo, UsageInfo @NotNull [] usages);

  boolean setupDefaultValues(@NotNull ChangeInfo changeInfo, @NotNull Ref<UsageInfo[]> refUsages, @NotNull Project project);
}

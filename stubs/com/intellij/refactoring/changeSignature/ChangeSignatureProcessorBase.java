// Stand-in for the IDE platform's ChangeSignatureProcessorBase: runs a change signature through every registered usage processor.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class ChangeSignatureProcessorBase extends BaseRefactoringProcessor {
  protected final ChangeInfo myChangeInfo;

  protected ChangeSignatureProcessorBase(@NotNull Project project, @NotNull ChangeInfo changeInfo) {
    super(project);
    myChangeInfo = changeInfo;
  }

  public @NotNull ChangeInfo getChangeInfo() {
    return myChangeInfo;
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return findUsages(myChangeInfo);
  }

  public static UsageInfo @NotNull [] findUsages(@NotNull ChangeInfo changeInfo) {
    List<UsageInfo> result = new ArrayList<>();
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      for (UsageInfo usage : processor.findUsages(changeInfo)) result.add(usage);
    }
    return UsageViewUtil.removeDuplicatedUsages(result.toArray(UsageInfo.EMPTY_ARRAY));
  }

  public static void collectConflictsFromExtensions(@NotNull Ref<UsageInfo[]> refUsages, @NotNull MultiMap<PsiElement, String> conflictDescriptions,
                                                    @NotNull ChangeInfo changeInfo) {
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      conflictDescriptions.putAllValues(processor.findConflicts(changeInfo, refUsages));
    }
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      if (!processor.setupDefaultValues(myChangeInfo, refUsages, myProject)) return false;
    }
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    collectConflictsFromExtensions(refUsages, conflicts, myChangeInfo);
    if (!conflicts.isEmpty() && !showConflicts(conflicts, refUsages.get())) return false;
    prepareSuccessful();
    return true;
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    doChangeSignature(myChangeInfo, usages);
  }

  /** Changes the usages that must change first, then the method, then the other usages. */
  public static void doChangeSignature(@NotNull ChangeInfo changeInfo, UsageInfo @NotNull [] usages) {
    List<ChangeSignatureUsageProcessor> processors = ChangeSignatureUsageProcessor.EP_NAME.getExtensionList();
    for (UsageInfo usage : usages) {
      for (ChangeSignatureUsageProcessor processor : processors) {
        if (processor.processUsage(changeInfo, usage, true, usages)) break;
      }
    }
    for (ChangeSignatureUsageProcessor processor : processors) {
      if (processor.processPrimaryMethod(changeInfo)) break;
    }
    for (UsageInfo usage : usages) {
      for (ChangeSignatureUsageProcessor processor : processors) {
        if (processor.processUsage(changeInfo, usage, false, usages)) break;
      }
    }
  }
}

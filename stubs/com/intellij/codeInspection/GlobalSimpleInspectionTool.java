// Stand-in for the IDE platform's GlobalSimpleInspectionTool: a global inspection that looks at one file at a time, without a reference graph.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalSimpleInspectionTool extends GlobalInspectionTool {
  @Override
  public boolean isGraphNeeded() { return false; }

  public void inspectionStarted(@NotNull InspectionManager manager, @NotNull GlobalInspectionContext globalContext,
                                @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) { }

  public void inspectionFinished(@NotNull InspectionManager manager, @NotNull GlobalInspectionContext globalContext,
                                 @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) { }

  public abstract void checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, @NotNull ProblemsHolder problemsHolder,
                                 @NotNull GlobalInspectionContext globalContext, @Nullable ProblemDescriptionsProcessor problemDescriptionsProcessor);
}

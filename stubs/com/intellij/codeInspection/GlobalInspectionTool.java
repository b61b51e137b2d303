// Stand-in for the IDE platform's GlobalInspectionTool: an inspection run over a whole scope with a reference graph.
package com.intellij.codeInspection;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.ex.JobDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalInspectionTool extends InspectionProfileEntry {
  public boolean isGraphNeeded() { return true; }

  /**
   * Does nothing here; the platform's version reports checkElement's problems for each
   * reference-graph entity.
   */
  public void runInspection(@NotNull AnalysisScope scope, @NotNull InspectionManager manager,
                            @NotNull GlobalInspectionContext globalContext,
                            @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) { }

  public boolean queryExternalUsagesRequests(@NotNull InspectionManager manager,
                                             @NotNull GlobalInspectionContext globalContext,
                                             @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
    return false;
  }

  public JobDescriptor @Nullable [] getAdditionalJobs(@NotNull GlobalInspectionContext context) { return null; }

  /** The local inspection that reports the same problems while editing, if any. */
  public @Nullable LocalInspectionTool getSharedLocalInspectionTool() { return null; }

  public boolean isReadActionNeeded() { return true; }

  public boolean worksInBatchModeOnly() { return true; }
}

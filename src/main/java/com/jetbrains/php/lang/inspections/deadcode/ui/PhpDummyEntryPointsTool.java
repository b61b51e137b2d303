/*
 * Supplies a placeholder tool of the unused-declaration inspection type that does no work: it
 * reports nothing, schedules no extra jobs, and has an empty group name and short name.
 */
package com.jetbrains.php.lang.inspections.deadcode.ui;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.ex.JobDescriptor;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDummyEntryPointsTool extends PhpUnusedDeclarationInspection {
  /**
   * Intentionally empty, so a run adds no problems; the results come from the presentation's
   * filter.
   */
  @Override
  public void runInspection(@NotNull AnalysisScope scope,
                            @NotNull InspectionManager manager,
                            @NotNull GlobalInspectionContext globalContext,
                            @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }

  @Override
  public JobDescriptor @Nullable [] getAdditionalJobs(@NotNull GlobalInspectionContext context) {
    // No additional jobs, so no progress stages are registered for this tool.
    return JobDescriptor.EMPTY_ARRAY;
  }

  @Override
  public @NotNull String getGroupDisplayName() {
    return "";
  }

  @Override
  public @NotNull String getShortName() {
    // Matches the empty short name set on the extension point.
    return "";
  }
}

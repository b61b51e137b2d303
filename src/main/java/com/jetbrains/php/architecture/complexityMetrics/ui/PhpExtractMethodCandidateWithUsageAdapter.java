package com.jetbrains.php.architecture.complexityMetrics.ui;

import com.intellij.usages.UsageInfo2UsageAdapter;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodCandidate;

import org.jetbrains.annotations.NotNull;

/**
 * A code fragment offered for extraction, with the usage that shows where it starts.
 */
public class PhpExtractMethodCandidateWithUsageAdapter {
  /**
   * Both parts are set once at construction and are never null.
   */
  private final @NotNull PhpExtractMethodCandidate myCandidate;
  private final @NotNull UsageInfo2UsageAdapter myUsageAdapter;

  public PhpExtractMethodCandidateWithUsageAdapter(@NotNull PhpExtractMethodCandidate candidate, @NotNull UsageInfo2UsageAdapter usageAdapter) {
    myCandidate = candidate;
    myUsageAdapter = usageAdapter;
  }

  public @NotNull PhpExtractMethodCandidate getCandidate() {
    return myCandidate;
  }

  public @NotNull UsageInfo2UsageAdapter getUsageAdapter() {
    return myUsageAdapter;
  }
}

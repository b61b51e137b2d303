// Stand-in for the IDE platform's UsageGroupingRule: puts usages into groups of the usage view.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public interface UsageGroupingRule {
  UsageGroupingRule[] EMPTY_ARRAY = new UsageGroupingRule[0];

  default @NotNull List<UsageGroup> getParentGroupsFor(@NotNull Usage usage, UsageTarget @NotNull [] targets) {
    return Collections.emptyList();
  }

  default int getRank() { return Integer.MAX_VALUE; }
}

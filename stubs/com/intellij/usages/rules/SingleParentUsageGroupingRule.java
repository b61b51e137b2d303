// Stand-in for the IDE platform's SingleParentUsageGroupingRule: a grouping rule giving at most one group per usage.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class SingleParentUsageGroupingRule implements UsageGroupingRule {
  protected abstract @Nullable UsageGroup getParentGroupFor(@NotNull Usage usage, UsageTarget @NotNull [] targets);

  @Override
  public final @NotNull List<UsageGroup> getParentGroupsFor(@NotNull Usage usage, UsageTarget @NotNull [] targets) {
    UsageGroup group = getParentGroupFor(usage, targets);
    return group == null ? Collections.emptyList() : Collections.singletonList(group);
  }
}

// Stand-in for the IDE platform's UsageFilteringRule: hides usages from the usage view.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import org.jetbrains.annotations.NotNull;

public interface UsageFilteringRule {
  UsageFilteringRule[] EMPTY_ARRAY = new UsageFilteringRule[0];

  default @NotNull String getRuleId() { return getClass().getName(); }

  default boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets) {
    return isVisible(usage);
  }

  default boolean isVisible(@NotNull Usage usage) {
    return true;
  }
}

// Stand-in for the IDE platform's UsageFilteringRuleProvider: the "usageFilteringRuleProvider" extension adding filters to the usage view.
package com.intellij.usages.rules;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.UsageView;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface UsageFilteringRuleProvider {
  ExtensionPointName<UsageFilteringRuleProvider> EP_NAME = new ExtensionPointName<>("com.intellij.usageFilteringRuleProvider");

  /** Published when the active rules change, so usage views re-filter. */
  Topic<Runnable> RULES_CHANGED = new Topic<>("usage view rules changed", Runnable.class);

  default UsageFilteringRule @NotNull [] getActiveRules(@NotNull Project project) {
    return UsageFilteringRule.EMPTY_ARRAY;
  }

  default AnAction @NotNull [] createFilteringActions(@NotNull UsageView view) {
    return AnAction.EMPTY_ARRAY;
  }
}

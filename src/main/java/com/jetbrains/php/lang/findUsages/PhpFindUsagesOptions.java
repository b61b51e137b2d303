/*
 * Find-usages options for PHP that add an include-child-methods flag and report it with the
 * usage-statistics data.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.find.findUsages.FusAwareFindUsagesOptions;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpFindUsagesOptions extends FindUsagesOptions implements FusAwareFindUsagesOptions {
  /**
   * Public and mutable, false by default, and read when the statistics data is built.
   */
  public boolean isIncludeChildMethods = false;

  public PhpFindUsagesOptions(@NotNull Project project) {
    super(project);
  }

  @Override
  public @NotNull List<EventPair<?>> getAdditionalUsageData() {
    // Reports the flag's current value as the only extra event pair.
    return Collections.singletonList(
      PhpFindUsagesChildMethodExtensions.INCLUDE_CHILD_METHODS.with(isIncludeChildMethods)
    );
  }
}

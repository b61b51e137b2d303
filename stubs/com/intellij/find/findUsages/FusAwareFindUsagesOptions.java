// Stand-in for the IDE platform's FusAwareFindUsagesOptions: options that add fields to the find-usages statistics event.
package com.intellij.find.findUsages;

import com.intellij.internal.statistic.eventLog.events.EventPair;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface FusAwareFindUsagesOptions {
  @NotNull List<EventPair<?>> getAdditionalUsageData();
}

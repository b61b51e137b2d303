// Stand-in for the IDE platform's FindUsagesStatisticsCollector: the "find.usages" statistics group.
package com.intellij.find.findUsages;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

public final class FindUsagesStatisticsCollector extends CounterUsagesCollector {
  public static final EventLogGroup GROUP = new EventLogGroup("find.usages", 1);

  @Override
  public EventLogGroup getGroup() { return GROUP; }
}

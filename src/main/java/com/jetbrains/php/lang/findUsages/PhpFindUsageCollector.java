/*
 * Registers a feature-usage counter group with one event that records, per project, whether the
 * default target picked for a method search was the base method. logEventIntoStatistic is the
 * entry point, and getGroup hands the group to the statistics framework.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Collects feature usage statistics for Find Usages events.
 */
public class PhpFindUsageCollector extends CounterUsagesCollector {
  /**
   * The second argument is the group's schema version, which covers the event name and field
   * registered below.
   */
  static final EventLogGroup GROUP = new EventLogGroup("php.find.usages", 2);
  static final EventField<Boolean> BASE_METHOD = EventFields.Boolean("base_method");

  @SuppressWarnings("SpellCheckingInspection")
  static final EventId1<Boolean> SELECT_DEFAULT_METHOD = GROUP.registerEvent("select.default.method.target", BASE_METHOD);

  public static void logEventIntoStatistic(@NotNull Project project, boolean isBaseMethod) {
    SELECT_DEFAULT_METHOD.log(project, isBaseMethod);
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}

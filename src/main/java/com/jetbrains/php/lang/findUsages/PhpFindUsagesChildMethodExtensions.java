/*
 * Adds a boolean field named isIncludeChildMethods to the platform's find-usages "options" event,
 * so that event can record whether child methods were included. getGroupId and getEventId select
 * the existing group and event, and getExtensionFields supplies the single field.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.FindUsagesStatisticsCollector;
import com.intellij.internal.statistic.eventLog.events.BooleanEventField;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.service.fus.collectors.FeatureUsageCollectorExtension;

import java.util.Collections;
import java.util.List;

public class PhpFindUsagesChildMethodExtensions implements FeatureUsageCollectorExtension {
  public static final BooleanEventField INCLUDE_CHILD_METHODS = EventFields.Boolean("isIncludeChildMethods");

  @Override
  public String getGroupId() {
    return FindUsagesStatisticsCollector.GROUP.getId();
  }

  @Override
  public String getEventId() {
    return "options";
  }

  @Override
  public List<EventField> getExtensionFields() {
    return Collections.singletonList(INCLUDE_CHILD_METHODS);
  }
}

// Stand-in for the IDE platform's FeatureUsageCollectorExtension: adds fields to an event of another usage group.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.events.EventField;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface FeatureUsageCollectorExtension {
  String getGroupId();

  String getEventId();

  List<EventField> getExtensionFields();
}

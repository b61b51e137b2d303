// Stand-in for the IDE platform's EventId (an event without fields).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog

class EventId(private val group: EventLogGroup, val eventId: String) {
  fun log() = UsageEventLog.log(group.id, eventId, FeatureUsageData())

  /**
   * The project is dropped in this stub; the platform records it with the event.
   */
  fun log(project: com.intellij.openapi.project.Project?) = log()

  fun metric(): com.intellij.internal.statistic.beans.MetricEvent = com.intellij.internal.statistic.beans.MetricEvent(eventId, FeatureUsageData())
}

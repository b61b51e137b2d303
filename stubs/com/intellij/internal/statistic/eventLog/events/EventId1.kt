// Stand-in for the IDE platform's EventId1 (an event with one field).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog

class EventId1<T>(private val group: EventLogGroup, val eventId: String, private val field: EventField<T>) {
  /**
   * The project is dropped here; the platform records it with the event.
   */
  fun log(project: com.intellij.openapi.project.Project?, value: T) = log(value)

  fun metric(value: T): com.intellij.internal.statistic.beans.MetricEvent {
    val data = FeatureUsageData()
    field.addData(data, value)
    return com.intellij.internal.statistic.beans.MetricEvent(eventId, data)
  }

  fun log(value: T) {
    val data = FeatureUsageData()
    field.addData(data, value)
    UsageEventLog.log(group.id, eventId, data)
  }
}

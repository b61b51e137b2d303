// Stand-in for the IDE platform's EventId2 (an event with two fields).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog
import com.intellij.openapi.project.Project

class EventId2<T1, T2>(private val group: EventLogGroup, val eventId: String,
                       private val field1: EventField<T1>, private val field2: EventField<T2>) {
  private fun data(value1: T1, value2: T2): FeatureUsageData {
    val data = FeatureUsageData()
    field1.addData(data, value1)
    field2.addData(data, value2)
    return data
  }

  fun log(value1: T1, value2: T2) = UsageEventLog.log(group.id, eventId, data(value1, value2))

  /**
   * The project is dropped here; the platform records it with the event.
   */
  fun log(project: Project?, value1: T1, value2: T2) = log(value1, value2)

  fun metric(value1: T1, value2: T2): MetricEvent = MetricEvent(eventId, data(value1, value2))
}

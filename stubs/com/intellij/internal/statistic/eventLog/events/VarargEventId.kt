// Stand-in for the IDE platform's VarargEventId (an event with any of its fields).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog

class VarargEventId(private val group: EventLogGroup, val eventId: String, val fields: List<EventField<*>>) {
  /**
   * The project is dropped in this stub; the platform records it with the event.
   */
  fun log(project: com.intellij.openapi.project.Project?, vararg pairs: EventPair<*>) = log(*pairs)

  fun log(pairs: List<EventPair<*>>) = log(*pairs.toTypedArray())

  fun log(project: com.intellij.openapi.project.Project?, pairs: List<EventPair<*>>) = log(*pairs.toTypedArray())

  fun metric(vararg pairs: EventPair<*>): com.intellij.internal.statistic.beans.MetricEvent {
    val data = FeatureUsageData()
    pairs.forEach { it.addData(data) }
    return com.intellij.internal.statistic.beans.MetricEvent(eventId, data)
  }

  fun metric(pairs: List<EventPair<*>>): com.intellij.internal.statistic.beans.MetricEvent = metric(*pairs.toTypedArray())

  fun log(vararg pairs: EventPair<*>) {
    val data = FeatureUsageData()
    pairs.forEach { it.addData(data) }
    UsageEventLog.log(group.id, eventId, data)
  }
}

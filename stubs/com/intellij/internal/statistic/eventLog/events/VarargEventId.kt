// Stand-in for the IDE platform's VarargEventId (an event with any of its fields).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog

class VarargEventId(private val group: EventLogGroup, val eventId: String, val fields: List<EventField<*>>) {
  fun log(vararg pairs: EventPair<*>) {
    val data = FeatureUsageData()
    pairs.forEach { it.addData(data) }
    UsageEventLog.log(group.id, eventId, data)
  }
}

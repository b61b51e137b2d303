// Stand-in for the IDE platform's usage event log: keeps the events of this run in memory and writes them to the debug log.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CopyOnWriteArrayList

object UsageEventLog {
  data class Event(val groupId: String, val eventId: String, val data: Map<String, Any?>)

  private val LOG = Logger.getInstance(UsageEventLog::class.java)
  val events: MutableList<Event> = CopyOnWriteArrayList()

  fun log(groupId: String, eventId: String, data: FeatureUsageData) {
    val event = Event(groupId, eventId, data.data.toMap())
    events.add(event)
    LOG.debug("usage event: $event")
  }
}

// Stand-in for the IDE platform's EventLogGroup: registers the events of one usage group.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.VarargEventId

class EventLogGroup(val id: String, val version: Int) {
  val events: MutableList<String> = ArrayList()

  fun registerEvent(eventId: String): EventId {
    events.add(eventId)
    return EventId(this, eventId)
  }

  fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> {
    events.add(eventId)
    return EventId1(this, eventId, field)
  }

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> {
    events.add(eventId)
    return EventId2(this, eventId, field1, field2)
  }

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId {
    events.add(eventId)
    return VarargEventId(this, eventId, fields.toList())
  }

  /**
   * The extra start and finish fields are ignored here, unlike the platform, which registers them
   * with the two events.
   */
  fun registerIdeActivity(activityName: String,
                          startEventAdditionalFields: Array<EventField<*>> = emptyArray(),
                          finishEventAdditionalFields: Array<EventField<*>> = emptyArray()): IdeActivityDefinition {
    events.add("$activityName.started")
    events.add("$activityName.finished")
    return IdeActivityDefinition(this, activityName)
  }
}

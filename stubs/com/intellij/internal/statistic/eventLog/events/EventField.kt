// Stand-in for the IDE platform's EventField: a named value of a usage event.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

abstract class EventField<T> {
  abstract val name: String

  abstract fun addData(fuData: FeatureUsageData, value: T?)

  infix fun with(data: T): EventPair<T> = EventPair(this, data)
}

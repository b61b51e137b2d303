// Stand-in for the IDE platform's metric helpers: add a metric to a set only when it carries information.
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.VarargEventId

fun addCounterIfNotZero(set: MutableSet<in MetricEvent>, eventId: VarargEventId, count: Int) {
  if (count != 0) set.add(eventId.metric(EventFields.Count.with(count)))
}

fun addCounterIfNotZero(set: MutableSet<in MetricEvent>, eventId: EventId1<Int>, count: Int) {
  if (count != 0) set.add(eventId.metric(count))
}

fun <T> addMetricIfDiffers(set: MutableSet<in MetricEvent>, value: T, default: T, eventId: EventId1<T>) {
  if (value != default) set.add(eventId.metric(value))
}

fun addBoolIfDiffers(set: MutableSet<in MetricEvent>, value: Boolean, default: Boolean, eventId: EventId1<Boolean>) {
  if (value != default) set.add(eventId.metric(value))
}

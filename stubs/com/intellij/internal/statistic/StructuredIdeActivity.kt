// Stand-in for the IDE platform's StructuredIdeActivity: logs a started and a finished event with the duration.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.UsageEventLog
import com.intellij.internal.statistic.eventLog.events.EventPair

class StructuredIdeActivity(private val definition: IdeActivityDefinition) {
  private var startNanos = 0L
  var isFinished: Boolean = false
    private set

  fun started(): StructuredIdeActivity {
    startNanos = System.nanoTime()
    UsageEventLog.log(definition.group.id, "${definition.activityName}.started", FeatureUsageData())
    return this
  }

  fun finished(dataSupplier: () -> List<EventPair<*>>): StructuredIdeActivity {
    if (isFinished) return this
    isFinished = true
    val data = FeatureUsageData()
    dataSupplier().forEach { it.addData(data) }
    data.addData("duration_ms", (System.nanoTime() - startNanos) / 1_000_000)
    UsageEventLog.log(definition.group.id, "${definition.activityName}.finished", data)
    return this
  }
}

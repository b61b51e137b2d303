// Stand-in for the IDE platform's ApplicationUsagesCollector: reports the state of the application as metrics (inert: nothing is sent).
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  open fun getMetrics(): Set<MetricEvent> = emptySet()
}

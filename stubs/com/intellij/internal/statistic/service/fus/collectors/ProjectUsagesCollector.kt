// Stand-in for the IDE platform's ProjectUsagesCollector: reports the state of a project as metrics (inert: nothing is sent).
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

abstract class ProjectUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  open fun getMetrics(project: Project): Set<MetricEvent> = emptySet()
}

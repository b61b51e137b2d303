/*
 * Reports a project's PHP analysis settings as usage statistics. When the statistics framework
 * asks for project metrics, getMetrics reads the analysis configuration and the custom format
 * function configuration and turns four values into events. All events are registered on the
 * single GROUP in the companion object, and getGroup returns that same group.
 */
package com.jetbrains.php.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.PhpAnalysisConfiguration
import com.jetbrains.php.config.PhpCustomFormatFunctionsConfiguration

class PhpAnalysisSettingsUsageCollector : ProjectUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val phpAnalysisConfiguration = PhpAnalysisConfiguration.getInstance(project)
    // Only the number of configured format functions is reported, not their contents; an empty
    // list gives 0.
    val customFormatFunctionCount = PhpCustomFormatFunctionsConfiguration.getInstance(project).functions.size
    // One event per setting: list sizes are sent as counts, the flag as an enabled field, and the
    // depth as a plain integer named value.
    return setOf(
      CUSTOM_FORMAT_FUNCTIONS.metric(customFormatFunctionCount),
      UNCHECKED_EXCEPTIONS.metric(phpAnalysisConfiguration.uncheckedExceptions.size),
      SKIP_CONSTANT_PARAMS.metric(phpAnalysisConfiguration.skipConstantParams),
      CALL_TREE_ANALYSIS_DEPTH.metric(phpAnalysisConfiguration.callTreeAnalysisDepth),
    )
  }

  companion object {
    private val GROUP = EventLogGroup("php.config.analysis", 3)
    private val CUSTOM_FORMAT_FUNCTIONS = GROUP.registerEvent("custom.format.functions", EventFields.Count)
    private val UNCHECKED_EXCEPTIONS = GROUP.registerEvent("unchecked.exceptions", EventFields.Count)
    private val SKIP_CONSTANT_PARAMS = GROUP.registerEvent("skip.constant.params", EventFields.Enabled)
    private val CALL_TREE_ANALYSIS_DEPTH = GROUP.registerEvent("call.tree.analysis.depth", EventFields.Int("value"))
  }
}

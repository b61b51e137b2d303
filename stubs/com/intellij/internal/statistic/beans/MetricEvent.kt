// Stand-in for the IDE platform's MetricEvent: one state value a usage collector reports (kept, never sent).
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.FeatureUsageData

data class MetricEvent(val eventId: String, val data: FeatureUsageData)

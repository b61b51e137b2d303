// Stand-in for the IDE platform's FeatureUsageData: the named values of one usage event.
package com.intellij.internal.statistic.eventLog

class FeatureUsageData {
  val data: MutableMap<String, Any?> = LinkedHashMap()

  fun addData(key: String, value: Any?): FeatureUsageData {
    data[key] = value
    return this
  }

  override fun toString(): String = data.toString()
}

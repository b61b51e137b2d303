// Stand-in for the IDE platform's EnumEventField.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class EnumEventField<T : Enum<*>>(override val name: String, private val enumClass: Class<T>, private val transform: (T) -> String) : PrimitiveEventField<T>() {
  override val validationRule: List<String> get() = listOf("{enum:${enumClass.enumConstants.joinToString("|") { transform(it) }}}")

  override fun addData(fuData: FeatureUsageData, value: T?) {
    fuData.addData(name, value?.let(transform))
  }
}

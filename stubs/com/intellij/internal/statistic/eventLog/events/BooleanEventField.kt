// Stand-in for the IDE platform's BooleanEventField: a yes/no field of a usage event.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class BooleanEventField(override val name: String) : PrimitiveEventField<Boolean>() {
  override val validationRule: List<String>
    get() = listOf("{enum#boolean}")

  override fun addData(fuData: FeatureUsageData, value: Boolean?) {
    fuData.addData(name, value)
  }
}

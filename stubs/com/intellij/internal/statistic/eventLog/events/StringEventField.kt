// Stand-in for the IDE platform's StringEventField: a text field of a usage event, with its validation rule.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

open class StringEventField(override val name: String) : PrimitiveEventField<String?>() {
  override val validationRule: List<String>
    get() = emptyList()

  override fun addData(fuData: FeatureUsageData, value: String?) {
    fuData.addData(name, value)
  }

  /** A text field whose values are checked against the named rule. */
  class ValidatedByRule(name: String, private val rule: String) : StringEventField(name) {
    override val validationRule: List<String>
      get() = listOf(rule)
  }
}

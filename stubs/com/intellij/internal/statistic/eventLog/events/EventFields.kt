// Stand-in for the IDE platform's EventFields factory.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.utils.PluginInfo

object EventFields {
  private class Simple<T>(override val name: String, override val validationRule: List<String>) : PrimitiveEventField<T>() {
    override fun addData(fuData: FeatureUsageData, value: T?) {
      fuData.addData(name, value)
    }
  }

  /** Values outside [allowedValues] are reported as "third.party". */
  @JvmStatic
  fun String(name: String, allowedValues: List<String>): PrimitiveEventField<String?> = object : PrimitiveEventField<String?>() {
    override val name: String = name
    override val validationRule: List<String> = listOf("{enum:${allowedValues.joinToString("|")}}")
    override fun addData(fuData: FeatureUsageData, value: String?) {
      fuData.addData(name, if (value != null && value in allowedValues) value else "third.party")
    }
  }

  @JvmStatic
  fun Boolean(name: String): PrimitiveEventField<Boolean> = Simple(name, listOf("{enum#boolean}"))

  @JvmStatic
  fun Int(name: String): PrimitiveEventField<Int> = Simple(name, listOf("{regexp#integer}"))

  @JvmField
  val PluginInfo: EventField<PluginInfo> = object : EventField<PluginInfo>() {
    override val name: String = "plugin"
    override fun addData(fuData: FeatureUsageData, value: PluginInfo?) {
      fuData.addData(name, value?.id)
    }
  }
}

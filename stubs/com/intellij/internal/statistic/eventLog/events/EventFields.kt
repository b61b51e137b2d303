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
  fun String(name: String, allowedValues: List<String>): StringEventField = object : StringEventField(name) {
    override val validationRule: List<String> = listOf("{enum:${allowedValues.joinToString("|")}}")
    override fun addData(fuData: FeatureUsageData, value: String?) {
      fuData.addData(name, if (value != null && value in allowedValues) value else "third.party")
    }
  }

  @JvmStatic
  fun Boolean(name: String): BooleanEventField = BooleanEventField(name)

  @JvmStatic
  fun StringValidatedByRegexp(name: String, regexpRef: String): StringEventField = StringEventField.ValidatedByRule(name, "{regexp#$regexpRef}")

  @JvmStatic
  fun StringValidatedByCustomRule(name: String, customRuleId: String): StringEventField = StringEventField.ValidatedByRule(name, "{util#$customRuleId}")

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EnumEventField<T> = EnumEventField(name, enumClass) { it.name.lowercase() }

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, transform: (T) -> String): EnumEventField<T> = EnumEventField(name, enumClass, transform)

  @JvmField
  val Count: PrimitiveEventField<Int> = Simple("count", listOf("{regexp#integer}"))

  /** Whether a setting is on. */
  @JvmField
  val Enabled: BooleanEventField = BooleanEventField("enabled")

  @JvmField
  val DurationMs: PrimitiveEventField<Long> = Simple("duration_ms", listOf("{regexp#integer}"))

  @JvmField
  val Version: PrimitiveEventField<String?> = Simple("version", listOf("{regexp#version}"))

  @JvmField
  val ActionPlace: PrimitiveEventField<String?> = Simple("place", listOf("{util#place}"))

  @JvmField
  val VersionByObject: PrimitiveEventField<com.intellij.openapi.util.Version?> = object : PrimitiveEventField<com.intellij.openapi.util.Version?>() {
    override val name: String = "version"
    override val validationRule: List<String> = listOf("{regexp#version}")
    override fun addData(fuData: FeatureUsageData, value: com.intellij.openapi.util.Version?) {
      fuData.addData(name, value?.toString())
    }
  }

  @JvmStatic
  fun Int(name: String): PrimitiveEventField<Int> = Simple(name, listOf("{regexp#integer}"))

  /** The language's id. */
  @JvmField
  val Language: EventField<com.intellij.lang.Language?> = object : EventField<com.intellij.lang.Language?>() {
    override val name: String = "lang"
    override fun addData(fuData: FeatureUsageData, value: com.intellij.lang.Language?) {
      fuData.addData(name, value?.id)
    }
  }

  /**
   * Only the id is written here; the platform's field also records the plug-in's type and version.
   */
  @JvmField
  val PluginInfo: EventField<PluginInfo> = object : EventField<PluginInfo>() {
    override val name: String = "plugin"
    override fun addData(fuData: FeatureUsageData, value: PluginInfo?) {
      fuData.addData(name, value?.id)
    }
  }
}

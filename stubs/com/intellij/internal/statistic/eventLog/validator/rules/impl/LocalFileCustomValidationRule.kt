// Stand-in for the IDE platform's LocalFileCustomValidationRule: accepts the values listed (one a line) in a resource file next to a class.
package com.intellij.internal.statistic.eventLog.validator.rules.impl

abstract class LocalFileCustomValidationRule protected constructor(val ruleId: String,
                                                                    private val resourceHolder: Class<*>,
                                                                    private val relativePath: String) {
  private val allowedValues: Set<String> by lazy {
    resourceHolder.getResourceAsStream(relativePath)?.bufferedReader()?.useLines { lines ->
      lines.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    } ?: emptySet()
  }

  fun acceptRuleId(id: String?): Boolean = id == ruleId

  fun isAllowed(value: String): Boolean = value in allowedValues
}

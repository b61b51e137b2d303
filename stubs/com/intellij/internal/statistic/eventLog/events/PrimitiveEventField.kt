// Stand-in for the IDE platform's PrimitiveEventField: a field with a validation rule.
package com.intellij.internal.statistic.eventLog.events

abstract class PrimitiveEventField<T> : EventField<T>() {
  abstract val validationRule: List<String>
}

/*
 * Provides a handler that accepts a validation trigger and discards it without side effects.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.ValidationTrigger

internal object BeDslEditableTextTextBoxIgnoreRevalidate : Function1<ValidationTrigger, Unit> {
  override fun invoke(it: ValidationTrigger) {
    // Ignores the trigger.
  }
}

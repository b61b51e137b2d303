/*
 * Checks a collection of validation results for an error, treating null entries as not errors.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates

internal object BeDslDialogHasValidationError : Function1<Iterable<ValidationResult?>, Boolean?> {
  /**
   * Yields false for an empty collection and never returns null.
   */
  override fun invoke(it: Iterable<ValidationResult?>): Boolean? =
          it.any { result -> result?.state == ValidationStates.validationError }

}

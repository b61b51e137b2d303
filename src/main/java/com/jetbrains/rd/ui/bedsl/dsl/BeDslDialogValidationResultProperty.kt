/*
 * Maps a control that supports validation to its optional validation result property, wrapped as a
 * reusable function object.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.util.reactive.IOptProperty

internal object BeDslDialogValidationResultProperty : Function1<BeControlWithValidation, IOptProperty<ValidationResult>> {
  /**
   * The property itself is returned, not its current value.
   */
  override fun invoke(it: BeControlWithValidation): IOptProperty<ValidationResult> = it.validationResult
}

package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.ValidationStates

/** One check of a control's value: [validate] gives the message when the value fails, null when it passes. */
interface IValidationRule<T> {
  /** The state reported when the rule fails (error or warning). */
  val state: ValidationStates

  /** A guarded rule is skipped when validation runs unguarded. */
  val shouldBeGuarded: Boolean

  /**
   * Any non-null result means the rule failed and reports [state].
   */
  fun validate(value: T): String?
}

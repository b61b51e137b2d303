package com.jetbrains.rd.ui.bindable

enum class ActionFilterResult {
  /**
   * A single FORBIDDEN from any provider keeps the action from running.
   */
  OK, FORBIDDEN
}

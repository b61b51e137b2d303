package com.jetbrains.rd.ui.bedsl.dsl

internal object BeDslTableActionsToolbarNoOp : Function1<BeToolbarBuilder, Unit> {
  override fun invoke(toolbar: BeToolbarBuilder) {
    // Leaves the toolbar without extra configuration.
  }
}

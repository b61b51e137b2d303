package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.ValidationTrigger

internal object BeDslEditableTextTextBoxExpandableClosure2 : Function1<ValidationTrigger, Unit> {
  override fun invoke(it: ValidationTrigger) {}
}

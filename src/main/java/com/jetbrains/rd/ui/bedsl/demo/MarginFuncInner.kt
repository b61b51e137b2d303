/*
 * Builds the margin that DemoLabelsTabMarginWrapper passes to withMargin, always choosing the
 * Checkbox margin type from the builder.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder

internal object MarginFuncInner : Function1<BeMarginsBuilder, BeMargin> {
  override fun invoke(p1: BeMarginsBuilder): BeMargin {
    return p1.margin(BeMarginType.Checkbox)
  }
}

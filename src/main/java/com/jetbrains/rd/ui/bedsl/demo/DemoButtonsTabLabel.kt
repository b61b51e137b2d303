/*
 * Supplies a label control built from the constant message on each invocation.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.label

internal object DemoButtonsTabLabel: () -> BeControl {
    private const val message = ""
    override fun invoke(): BeControl = label(message)
}

/*
 * Lays out a label row as a horizontal grid, with a Fill-sized content column first and then a
 * column holding DemoButtonsTabLabel.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal object DemoButtonsTabLabelRowGrid : (HorizontalGridBuilder) -> Unit {
    override fun invoke(builder: HorizontalGridBuilder) {
        builder.column(BeSizingType.Fill, null, DemoButtonsTabContentClosure1x7x1x2x1)
        builder.column(null,null,DemoButtonsTabLabel)
    }
}

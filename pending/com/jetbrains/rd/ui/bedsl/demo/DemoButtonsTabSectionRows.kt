/*
 * Lays out a section as two vertical rows: first a row with no sizing given, then a Fill row whose
 * content closure receives this section as its outer.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder

internal class DemoButtonsTabSectionRows(val outer: DemoButtonsTabSection): (VerticalGridBuilder) -> Unit {
    override fun invoke(builder: VerticalGridBuilder) {
        builder.row(null,null,null, DemoButtonsTabContentClosure1x7x1x1x1x1)
        builder.row(BeSizingType.Fill,null,null, DemoButtonsTabContentClosure1x7x1x1x1x2(this))
    }
}

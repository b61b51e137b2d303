/*
 * Builds the horizontal grid for one table row, given that row and its element, with a Fill
 * content column and an optional second column chosen by the element's position in the model list.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal class DemoButtonsTabRowGrid(val outer :DemoButtonsTabTableRow,val element: DemoTestElement): (HorizontalGridBuilder) -> Unit{
    override fun invoke(builder: HorizontalGridBuilder) {
        builder.column(BeSizingType.Fill, null, DemoButtonsTabContentClosure1x7x1x1x1x2x1x1x1(this))
        // Only the second element of the table gets the extra column
        if(outer.outer.outer.outer.outer.outer.outer.outer.model.multiSelectionTableElements.indexOf(element) == 1) {
            builder.column(null, null,DemoButtonsTabContentClosure1x7x1x1x1x2x1x1x2)
        }
    }
}

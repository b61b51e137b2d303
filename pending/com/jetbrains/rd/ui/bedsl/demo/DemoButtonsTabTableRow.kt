/*
 * Turns each list element into a table row control, built as a horizontal grid from
 * DemoButtonsTabRowGrid.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.ListNodeProperties
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.util.lifetime.Lifetime

internal class DemoButtonsTabTableRow(val outer: DemoButtonsTabContentClosure1x7x1x1x1x2) : (Lifetime, DemoTestElement, ListNodeProperties) -> BeControl {
    override fun invoke(lt: Lifetime, e: DemoTestElement, p: ListNodeProperties): BeControl {
        // The grid spec gets this row as outer, which it walks up to reach the model, plus the
        // element.
        return horizontalGrid(gridSpec = DemoButtonsTabRowGrid(this,e))
    }
}

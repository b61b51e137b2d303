/*
 * Builds a vertical grid of two rows, text box wrapper first and list wrapper second; each row
 * lambda yields its wrapper as its last expression.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder

internal class NewItemSimplePopupPanelConverterTextBoxAndListRows(private val `$textBoxBehaviorWrapper`: BeBehaviorControl, private val `$listBehaviorWrapper`: BeBehaviorControl) : (VerticalGridBuilder) -> Unit {
    override fun invoke(gb: VerticalGridBuilder) {
        gb.row {
            `$textBoxBehaviorWrapper`
        }
        // Call order sets row order here.
        gb.row {
            `$listBehaviorWrapper`
        }
    }
}

/*
 * Copies the usages table's row selection onto the root's child grid lines, pairing the n-th child
 * with table row n.
 */
package com.jetbrains.rdserver.ui.converters.toTreeGrid.custom

import com.intellij.find.actions.ShowUsagesTable
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener

internal class ConvertSelectionListener(val root: BeTreeGridLine, val component: ShowUsagesTable) : ListSelectionListener {
    override fun valueChanged(event: ListSelectionEvent?) {
        // Mirror the table's row selection onto the grid lines, row by row
        var index = 0
        root.children!!.forEach {
            val elementSelected = component.isRowSelected(index)
            // Only lines whose selection differs are set, so unchanged lines are not written.
            if (it.isSelected.value != elementSelected) {
                it.isSelected.set(elementSelected)
            }
            index++
        }
    }
}

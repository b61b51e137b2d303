/*
 * Steps a selection through a fixed list of tree grid lines by toggling their isSelected values.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime

internal class NewItemSimplePopupPanelConverterSelectNextLine(private val `$lifetime`: Lifetime, private val `$descendantsOfType`: List<BeTreeGridLine>) : (Unit) -> Unit {
    // Moves the selection to the next line, wrapping around to the first one
    override fun invoke(it: Unit) {
        val selectedIndex = `$descendantsOfType`.indexOfFirst { line -> line.isSelected.value }
        // With no selected line, or an empty list, nothing changes and index -1 is never used.
        if (selectedIndex < 0) return
        `$descendantsOfType`[selectedIndex].isSelected.value = false
        // With 3 lines and index 2 selected, nextIndex is 0.
        val nextIndex = if (selectedIndex == `$descendantsOfType`.size - 1) 0 else selectedIndex + 1
        // With one line, it is cleared then set again, so it stays selected.
        `$descendantsOfType`[nextIndex].isSelected.value = true
    }
}

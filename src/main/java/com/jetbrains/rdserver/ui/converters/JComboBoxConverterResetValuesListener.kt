/*
 * Keeps a BeComboBox's values in step with a Swing list model. Every add, remove or change event
 * rebuilds the whole list from the supplied converter.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverterResetValuesListener internal constructor(private val combobox: BeComboBox, private val convertNonEditableItems: () -> Collection<BeControl>) : ListDataListener {
    override fun intervalAdded(e: ListDataEvent?) {
        resetModel()
    }

    override fun intervalRemoved(e: ListDataEvent?) {
        resetModel()
    }

    override fun contentsChanged(e: ListDataEvent?) {
        resetModel()
    }

    /**
     * Ignores the event's interval and replaces everything, so after any number of events the
     * values equal the converter's latest output. Clearing before addAll keeps entries from
     * doubling.
     */
    private fun resetModel() {
        combobox.values.clear()
        combobox.values.addAll(convertNonEditableItems())
    }
}

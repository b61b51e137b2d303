/*
 * Detaches a property-change listener and an action listener from a text field, run as a
 * no-argument callback.
 */
package com.jetbrains.rdserver.ui.converters

import java.awt.event.ActionListener
import java.beans.PropertyChangeListener
import javax.swing.JTextField

internal class JTextFieldConverterRemoveListeners(
    private val component: JTextField,
    private val propertyChangeListener: PropertyChangeListener,
    private val actionListener: ActionListener
)
    : () -> Unit {
    override fun invoke() {
        // Removes the listener only from the list for this property name, so the name must match
        // the one used when it was added.
        component.removePropertyChangeListener("", propertyChangeListener)
        component.removeActionListener(actionListener)
    }
}

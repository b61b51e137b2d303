/*
 * Fires the wrapped popup panel's apply action each time it is invoked.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.jetbrains.rd.util.lifetime.Lifetime

internal class NewItemSimplePopupPanelConverterInvokeApplyAction(private val `$lifetime`: Lifetime, private val `$component`: NewItemSimplePopupPanel) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        // The Unit argument carries nothing, so null is passed to the consumer.
        `$component`.applyAction.consume(null)
    }
}

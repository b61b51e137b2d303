/*
 * Mirrors an ExtendableTextField's extensions onto a BeTextBox as icon buttons, putting each on
 * the left or right list depending on whether its icon comes before the text. Both lists are
 * cleared on each call, so repeated calls don't accumulate buttons.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.toProtocolModel

internal class ExtendableTextFieldConverterRebuildActions(private val beTextBox: BeTextBox, private val component: ExtendableTextField, private val lifetime: Lifetime) : Function0<Unit> {
  // Rebuilds the text box's left and right action buttons from the field's extensions
  override fun invoke() {
    beTextBox.leftActions.set(emptyList())
    beTextBox.rightActions.set(emptyList())

    // A null extension list leaves both sides empty.
    component.extensions?.forEach { extension ->
      val icon = extension.getIcon(false)
      // Extensions without a normal-state icon get no button.
      if (icon != null) {
        val iconModel = icon.toProtocolModel()

        if (extension.isIconBeforeText) {
          // Copies the current list and sets a new one with the button appended, so buttons keep
          // extension order.
          beTextBox.leftActions.set(beTextBox.leftActions.valueOrNull.orEmpty().toMutableList().also {
            it += button(iconModel, lifetime, action = ExtendableTextFieldConverterConvertClosure1x1x1(extension))
          })
        }
        else {
          beTextBox.rightActions.set(beTextBox.rightActions.valueOrNull.orEmpty().toMutableList().also {
            it += button(iconModel, lifetime, action = ExtendableTextFieldConverterConvertClosure1x1x2(extension))
          })
        }
      }
    }
  }
}

package com.intellij.codeWithMe.ui

import java.awt.event.ActionEvent
import javax.swing.AbstractAction

internal class OptionAction(
  private val dialog: ConfirmationWithCheckboxDialog,
  private val optionIndex: Int,
  private val option: String,
  name: String,
) : AbstractAction(name) {

  override fun actionPerformed(e: ActionEvent) {
    // The last option closes the dialog with exit code 0, every other option with 1
    val exitCode = if (dialog.myOptions.size - 1 == optionIndex) 0 else 1
    dialog.close(exitCode, true)
  }
}

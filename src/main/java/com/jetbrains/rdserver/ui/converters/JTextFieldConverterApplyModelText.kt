package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeTextBox
import javax.swing.JTextField

internal class JTextFieldConverterApplyModelText(
    private val trackOptions: TrackOptions,
    private val component: JTextField,
    private val beTextBox: BeTextBox
)
    : (String) -> Unit {
    override fun invoke(it: String) {
        trackOptions.beforeModelChange?.invoke()

        // Prefer the text field supplied by the options, otherwise fall back to the tracked component
        val field = trackOptions.modelChangeComponentProvider?.invoke() as? JTextField ?: component

        field.text = beTextBox.text.value
        trackOptions.afterModelChange?.invoke()
    }
}

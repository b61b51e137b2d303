/*
 * Converts a Swing component into its BeControl model with the stored track options and lifetime,
 * then yields that model's descendant controls as a sequence.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import javax.swing.JComponent

import kotlin.sequences.Sequence

/**
 * Holds only the two conversion arguments, so one instance can be applied to many components.
 */
internal class NewItemSimplePopupPanelConverterConvertedDescendants(private val `$trackOptions`: TrackOptions, private val `$lifetime`: Lifetime) : (JComponent) -> Sequence<BeControl> {
    override fun invoke(it: JComponent) = it.toBeModel(`$trackOptions`, `$lifetime`).descendants()
}

/*
 * Callback taking a boolean: on true it selects the captured value in the captured JList without
 * scrolling, inside ignoreOnReentrancy with the shared update flag.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.ui.bedsl.extensions.ignoreOnReentrancy

import javax.swing.JList

internal class TreeGridConverterUtilSelectListValue(private val selectionUpdate: UpdateFlag, private val component: JList<*>, private val data: Any?) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ignoreOnReentrancy(selectionUpdate) {
            if (!it) {
                return@ignoreOnReentrancy
            }
            // A null data value makes setSelectedValue clear the list selection.
            component.setSelectedValue(data, false)
        }
    }
}

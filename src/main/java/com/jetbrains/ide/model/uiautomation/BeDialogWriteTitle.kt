/*
 * Wraps a buffer as a string-consuming function, so each call writes the given string into that
 * buffer.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer

internal class BeDialogWriteTitle(private val buffer: AbstractBuffer) : (String) -> Unit {
    override fun invoke(it: String) {
        buffer.writeString(it)
    }
}

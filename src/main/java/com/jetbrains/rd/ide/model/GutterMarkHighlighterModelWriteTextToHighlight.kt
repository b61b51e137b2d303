/*
 * Writes the text to highlight as one string to the buffer it was constructed with.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

internal class GutterMarkHighlighterModelWriteTextToHighlight (private val buffer: AbstractBuffer) : (String) -> Unit {
    override fun invoke(it: String) {
        buffer.writeString(it)
    }
}

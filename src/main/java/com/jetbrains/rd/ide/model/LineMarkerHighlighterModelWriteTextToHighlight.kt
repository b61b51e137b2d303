/*
 * Writes the string in full on every call, with no interning or id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

internal class LineMarkerHighlighterModelWriteTextToHighlight(
    private val buffer: AbstractBuffer
) : (String) -> Unit {
  override fun invoke(value: String) {
      buffer.writeString(value)

  }
}

/*
 * Writes a string into a buffer, interning it through the "Protocol" root when one exists. The id
 * always comes first, and the raw string follows only when the id is not valid.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId

internal class LineMarkerHighlighterModelWriteInternedString(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (String) -> Unit {
  override fun invoke(value: String) {
    // Without a "Protocol" intern root the value is written in full
    val internRoot = ctx.internRoots["Protocol"]

    if (internRoot != null) {
      val internResult = internRoot.intern(value)
      buffer.writeInternId(internResult)

      if (!internResult.isValid) {
          // An invalid id carries no usable reference, so the string text is appended after it.
          buffer.writeString(value)
      }
    } else {
      buffer.writeString(value)
    }

  }
}

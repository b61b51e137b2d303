/*
 * Writes a TextAttributesKeyModel into a buffer, sharing repeated values through the context's
 * "Protocol" intern root when there is one. When interning is used, an intern id always goes
 * first, and the full value follows only when that id is not valid.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId

internal class LineMarkerHighlighterModelCompanionWriteClosure2(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (TextAttributesKeyModel) -> Unit {
  override fun invoke(value: TextAttributesKeyModel) {
    // Without a "Protocol" intern root the value is written in full
    val internRoot = ctx.internRoots["Protocol"]

    if (internRoot != null) {
      // Interning happens before writing because the id that comes back decides how much of the
      // value must go on the wire.
      val internResult = internRoot.intern(value)
      buffer.writeInternId(internResult)

      // An invalid result means the id alone cannot identify the value, so the reader needs the
      // full form right after the id.
      if (!internResult.isValid) {
          ctx.serializers.writePolymorphic(ctx,buffer, value)
      }
    } else {
        // The value goes through the context's serializer registry, just as on the invalid-id
        // path.
        ctx.serializers.writePolymorphic(ctx,buffer, value)
    }

  }
}

/*
 * Adapts polymorphic icon serialization into a function value, writing each given icon into the
 * captured buffer and context.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class HintInlayHighlighterModelWriteIcon(
  private val ctx: SerializationCtx,
  private val buffer: AbstractBuffer
): (IconModel) -> Unit {
  override fun invoke(it: IconModel) {
    ctx.serializers.writePolymorphic(ctx, buffer, it)
  }
}

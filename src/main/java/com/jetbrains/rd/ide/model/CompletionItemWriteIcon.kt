/*
 * A callback that writes each IconModel through the context's serializers with writePolymorphic,
 * into the captured buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class CompletionItemWriteIcon(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (IconModel) -> Unit {
    override fun invoke(it: IconModel) {
        (ctx.serializers).writePolymorphic(ctx, buffer, it)
    }
}

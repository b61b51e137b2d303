package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.IconModel

/**
 * Writes an icon through the polymorphic serializers of the context.
 */
internal class CodeWithMeDebuggerSessionModelWriteSessionIcon(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : kotlin.Function1<IconModel, kotlin.Unit> {
    /**
     * Writes the type tag with the value so the reader can rebuild the concrete icon subtype.
     */
    override fun invoke(it: IconModel) {
        ctx.serializers.writePolymorphic(ctx, buffer, it)
    }
}

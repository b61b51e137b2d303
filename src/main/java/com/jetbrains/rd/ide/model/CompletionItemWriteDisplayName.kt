/*
 * A callback that serializes each CompletionPresentationModel through its companion write, using
 * the context and buffer captured at construction.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class CompletionItemWriteDisplayName(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (CompletionPresentationModel) -> Unit {
    override fun invoke(it: CompletionPresentationModel) {
        CompletionPresentationModel.write(ctx, buffer, it)
    }
}

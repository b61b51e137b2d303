/*
 * Binds RichTextModel.write to a fixed context and buffer, giving a one-argument function that can
 * be passed wherever a (RichTextModel) -> Unit is expected.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RichTextModel

/**
 * Writes a [RichTextModel] to the captured buffer.
 */
internal class WriteRichTextModel(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (RichTextModel) -> Unit {
    override operator fun invoke(it: RichTextModel) = RichTextModel.write(ctx, buffer, it)
}

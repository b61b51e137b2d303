/*
 * A function object that serializes each TextControlId it is given with TextControlId.write, using
 * the context and buffer fixed at construction.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.TextControlId

internal class BackendRunProcessModelWriteConsoleTextControlId(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (TextControlId) -> Unit {
    override fun invoke(it: TextControlId) {
        TextControlId.write(ctx, buffer, it)
    }
}

/*
 * Function object that writes one RdCaretStateSnapshot into the captured buffer using the captured
 * serialization context.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class RdPatchWriteInitialCaretStateHint(private val ctx: SerializationCtx, private val buffer: AbstractBuffer):
    (RdCaretStateSnapshot) -> Unit {
    override fun invoke(t: RdCaretStateSnapshot) {
        RdCaretStateSnapshot.write(ctx, buffer, t)
    }
}

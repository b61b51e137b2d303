/*
 * Adapts SessionPortForwarding.write into a one-argument function by capturing the serialization
 * context and buffer, so it fits where a (SessionPortForwarding) -> Unit writer is expected.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * Writes session port forwarding into the buffer.
 */
internal class CodeWithMeDebuggerSessionModelWritePortForwarding(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : kotlin.Function1<SessionPortForwarding, kotlin.Unit> {
    override fun invoke(it: SessionPortForwarding) {
        SessionPortForwarding.write(ctx, buffer, it)
    }
}

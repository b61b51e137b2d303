/*
 * Adapts ExternalSystemInfo.write into a one-argument function by capturing the serialization
 * context and buffer, so it fits where an (ExternalSystemInfo) -> Unit writer is expected.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * Writes external system info into the buffer.
 */
internal class CodeWithMeDebuggerSessionModelWriteExternalSystemInfo(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : kotlin.Function1<ExternalSystemInfo, kotlin.Unit> {
    override fun invoke(it: ExternalSystemInfo) {
        ExternalSystemInfo.write(ctx, buffer, it)
    }
}

/*
 * Adapts RunnerLayoutUiModel.write into a one-argument function by capturing the serialization
 * context and buffer, so it fits where a (RunnerLayoutUiModel) -> Unit writer is expected.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * Writes a runner layout model into the buffer.
 */
internal class CodeWithMeDebuggerSessionModelWriteRunnerLayoutUiModel(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : kotlin.Function1<RunnerLayoutUiModel, kotlin.Unit> {
    override fun invoke(it: RunnerLayoutUiModel) {
        RunnerLayoutUiModel.write(ctx, buffer, it)
    }
}

/*
 * A function object that writes each RunnerLayoutUiModel into the captured buffer by delegating to
 * RunnerLayoutUiModel.write with the captured context.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class BackendRunProcessModelWriteRunnerLayoutUiModel(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (RunnerLayoutUiModel) -> Unit {
    override fun invoke(it: RunnerLayoutUiModel) {
        RunnerLayoutUiModel.write(ctx, buffer, it)
    }
}

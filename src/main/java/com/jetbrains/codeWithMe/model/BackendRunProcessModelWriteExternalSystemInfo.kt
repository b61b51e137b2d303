/*
 * A function object that writes each ExternalSystemInfo it receives into the captured buffer via
 * ExternalSystemInfo.write with the captured context.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class BackendRunProcessModelWriteExternalSystemInfo(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (ExternalSystemInfo) -> Unit {
    override fun invoke(it: ExternalSystemInfo) {
        ExternalSystemInfo.write(ctx, buffer, it)
    }
}

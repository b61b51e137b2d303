/*
 * A function object that serializes each SessionPortForwarding into the captured buffer through
 * SessionPortForwarding.write, reusing one context and buffer per instance.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class BackendRunProcessModelWritePortForwarding(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (SessionPortForwarding) -> Unit {
    override fun invoke(it: SessionPortForwarding) {
        SessionPortForwarding.write(ctx, buffer, it)
    }
}

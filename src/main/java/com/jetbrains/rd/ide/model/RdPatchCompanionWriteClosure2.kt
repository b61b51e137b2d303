/*
 * Function object that writes a list of RdPatchStep into the captured buffer, serializing each
 * element polymorphically so its concrete subtype is kept.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeList

internal class RdPatchCompanionWriteClosure2(private val buffer: AbstractBuffer, private val ctx: SerializationCtx):
    (List<RdPatchStep>) -> Unit {
    override fun invoke(t: List<RdPatchStep>) {
        buffer.writeList(t) { it -> ctx.serializers.writePolymorphic(ctx, buffer, it) }
    }
}

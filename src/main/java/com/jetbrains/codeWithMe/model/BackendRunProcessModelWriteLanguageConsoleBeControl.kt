/*
 * A function object that writes a BeControl through the context's polymorphic serializers, so the
 * concrete subtype's marshaller is picked at runtime instead of one fixed BeControl writer.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

internal class BackendRunProcessModelWriteLanguageConsoleBeControl(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (BeControl) -> Unit {
    override fun invoke(it: BeControl) {
        ctx.serializers.writePolymorphic(ctx, buffer, it)
    }
}

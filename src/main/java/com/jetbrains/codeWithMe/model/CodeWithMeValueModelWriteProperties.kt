package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase

/**
 * Writes present properties with their type tag, as the reader resolves them polymorphically.
 */
internal class CodeWithMeValueModelWriteProperties(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (ValuePropertiesModelBase) -> Unit {
    override fun invoke(it: ValuePropertiesModelBase) {
        ctx.serializers.writePolymorphic(ctx, buffer, it)
    }
}

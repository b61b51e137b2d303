/*
 * Wraps a SerializationCtx and a buffer as a (ValuePropertiesModelBase) -> Unit callback. Each
 * model passed to it is written polymorphically with its runtime type.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase

internal class CodeWithMeValueModelPropertiesWriter(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (ValuePropertiesModelBase) -> Unit {
    override fun invoke(it: ValuePropertiesModelBase) {
        ctx.serializers.writePolymorphic(ctx, buffer, it)
    }
}

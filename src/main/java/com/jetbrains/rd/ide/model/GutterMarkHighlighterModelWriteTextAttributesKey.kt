/*
 * Writes a text attributes key model, interning it through the Protocol intern root when one
 * exists so that a repeated value can be sent as an intern id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId

internal class GutterMarkHighlighterModelWriteTextAttributesKey (private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (TextAttributesKeyModel) -> Unit {
    override fun invoke(it: TextAttributesKeyModel) {
        val root = ctx.internRoots["Protocol"]
        if (root != null) {
            val id = root.intern(it)
            buffer.writeInternId(id)
            // An invalid id means the value was not interned, so it is written in full
            if (!id.isValid) {
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            }
        }
        else {
            // With no intern root, no id is written at all, only the full polymorphic value, so
            // this layout differs from the interned case.
            ctx.serializers.writePolymorphic(ctx, buffer, it)
        }
    }
}

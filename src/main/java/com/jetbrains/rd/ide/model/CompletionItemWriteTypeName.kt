package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId

/**
 * Writes the string interned in the "Protocol" root, falling back to the plain string
 * when there is no such root or the value could not be interned.
 */
internal class CompletionItemWriteTypeName(private val ctx: SerializationCtx, private val buffer: AbstractBuffer) : (String) -> Unit {
    override fun invoke(it: String) {
        // Only the "Protocol" root is consulted; without it the string is written plainly with no
        // id.
        val root = (ctx.internRoots).get("Protocol")
        if (root != null) {
            val internId = (root).intern(it)
            (buffer).writeInternId(internId)
            // An invalid id means the value was not interned, so the plain string must follow it
            // for the reader to recover the value.
            if (!internId.isValid) {
                (buffer).writeString(it)
            }
        }
        else (buffer).writeString(it)
    }
}

package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * Writes a list of [RdPopupMenuModelItem] as its size followed by each item.
 */
internal class WriteItemList(private val buffer: AbstractBuffer, private val ctx: SerializationCtx) : (List<RdPopupMenuModelItem>) -> Unit {
    override operator fun invoke(it: List<RdPopupMenuModelItem>) {
        return with(buffer) {
            // The count comes first so a reader knows how many items follow; an empty list writes
            // only zero.
            writeInt(it.size)
            it.forEach { RdPopupMenuModelItem.write(ctx, buffer, it) }
        }
    }
}

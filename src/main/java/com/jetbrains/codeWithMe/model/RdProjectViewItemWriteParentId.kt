package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes one present nullable value into the captured buffer.
 */
internal class RdProjectViewItemWriteParentId(private val buffer: AbstractBuffer) : (Int) -> Unit {
    override fun invoke(it: Int) {
        buffer.writeInt(it)
    }
}

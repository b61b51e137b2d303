package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes one present nullable value into the captured buffer.
 */
internal class RdTypeHierarchyTreeItemWriteParentId(private val buffer: AbstractBuffer) : (Int) -> Unit {
    override fun invoke(it: Int) {
        buffer.writeInt(it)
    }
}

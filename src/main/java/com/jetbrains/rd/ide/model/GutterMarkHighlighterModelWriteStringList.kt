/*
 * Serializes a list of strings as its size followed by each element in order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

internal class GutterMarkHighlighterModelWriteStringList (private val buffer: AbstractBuffer) : (List<String>) -> Unit {
    override fun invoke(it: List<String>) {
        buffer.writeInt(it.size)
        it.forEach {v ->
            buffer.writeString(v)
        }
        
    }
}

/*
 * A (String) -> Unit callback that appends each received string to its captured buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

internal class CompletionItemCompanionWriteClosure6(private val buffer: AbstractBuffer) : (String) -> Unit {
    override fun invoke(it: String) {
        (buffer).writeString(it)
    }
}

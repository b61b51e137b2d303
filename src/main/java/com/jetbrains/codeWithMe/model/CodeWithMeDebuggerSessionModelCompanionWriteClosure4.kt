/*
 * Wraps the buffer as a (String) -> Unit function, so it can be passed wherever a string writer is
 * expected.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes a string into the buffer.
 */
internal class CodeWithMeDebuggerSessionModelCompanionWriteClosure4(private val buffer: AbstractBuffer) : kotlin.Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        buffer.writeString(it)
    }
}

/*
 * Wraps buffer.writeString as a (String) -> Unit so a string writer can be passed as a function
 * value.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer

internal class BackendRunProcessModelCompanionWriteClosure3(
    private val buffer: AbstractBuffer
) : (String) -> Unit {
    override fun invoke(it: String) {
        buffer.writeString(it)
    }
}

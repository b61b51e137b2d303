/*
 * Zero-argument function object that returns its constructor value on every call.
 */
package com.jetbrains.rdserver.ui.converters.utils

class TreeGridConverterUtilCompanionLoadRowInlinedExtendClosure(private val value: Any) : () -> Any {
    override fun invoke(): Any {
        return value
    }
}

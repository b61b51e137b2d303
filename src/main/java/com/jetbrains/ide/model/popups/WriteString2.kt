package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes a string to the captured buffer.
 */
internal class WriteString2(private val buffer: AbstractBuffer) : (String) -> Unit {
	/**
	 * Same effect as WriteString, written as an expression body.
	 */
	override operator fun invoke(it: String) = buffer.writeString(it)
}

package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes a string to the captured buffer.
 */
internal class WriteString(
	private val buffer: AbstractBuffer
) : (String) -> Unit {
	/**
	 * Writes only the string; surrounding fields are the caller's concern.
	 */
	override operator fun invoke(it: String) {
		buffer.writeString(it)
	}
}

/*
 * Lists three smart-backspace modes sent by ordinal, so reordering the constants changes their
 * values on the wire.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class SmartBackspaceKind {
	OFF, AUTOINDENT, INDENT;
	companion object {
		// serialized by ordinal
		val marshaller: UniversalMarshaller<SmartBackspaceKind> = FrameworkMarshallers.enum<SmartBackspaceKind>()
	}
}

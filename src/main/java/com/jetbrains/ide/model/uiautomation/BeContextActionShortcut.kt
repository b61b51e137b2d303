/*
 * Holds an optional action id together with a list of shortcut strings, and moves it over an rd
 * buffer. The companion marshaller writes the nullable id first and the list second, and read
 * takes them back in that same order, so both sides must change together. Equality and hashing use
 * both fields, and print lays them out as an indented block.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

data class BeContextActionShortcut (
	val shortcutActionId: String?,
	val shortcuts: List<String>
) : IPrintable {
	companion object : IMarshaller<BeContextActionShortcut> {
		override val _type: KClass<BeContextActionShortcut> = BeContextActionShortcut::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeContextActionShortcut  {
			// The nullable id is read before the list because write puts it first; reversing these
			// two reads would misparse the shortcuts.
			val shortcutActionId = buffer.readNullable { buffer.readString() }
			val shortcuts = buffer.readList { buffer.readString() }
			return BeContextActionShortcut(shortcutActionId, shortcuts)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeContextActionShortcut)  {
			buffer.writeNullable(value.shortcutActionId) { buffer.writeString(it) }
			buffer.writeList(value.shortcuts) { v -> buffer.writeString(v) }
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		if (other == null || other::class != this::class) return false
		
		other as BeContextActionShortcut
		
		if (shortcutActionId != other.shortcutActionId) return false
		if (shortcuts != other.shortcuts) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// A null id adds 0, so a null id with an empty list hashes to 0*31 + 0 = 0, then 0*31 + 1
		// = 1, since an empty list hashes to 1.
		__r = __r*31 + if (shortcutActionId != null) shortcutActionId.hashCode() else 0
		__r = __r*31 + shortcuts.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("BeContextActionShortcut (")
		printer.indent {
			// A null id is printed through the same print extension as a present one, so it still
			// gets its own line.
			print("shortcutActionId = "); shortcutActionId.print(printer); println()
			print("shortcuts = "); shortcuts.print(printer); println()
		}
		printer.print(")")
	}
}

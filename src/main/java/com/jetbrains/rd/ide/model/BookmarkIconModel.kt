/*
 * Models a bookmark icon that is identified by one mnemonic character. The companion marshaller
 * writes and reads only that char. Equality, hashing and pretty-printing all depend on that one
 * field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** Symbol representing character used to identify bookmark like 'A' or '1' */
class BookmarkIconModel (
	val mnemonic: Char
) : IconModel()
{
	
	//companion
	
	companion object : IMarshaller<BookmarkIconModel> {
		override val _type: KClass<BookmarkIconModel> = BookmarkIconModel::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BookmarkIconModel  {
			// The wire form is a single char, so read must take fields in the same order that
			// write puts them.
			val mnemonic = buffer.readChar()
			return BookmarkIconModel(mnemonic)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BookmarkIconModel)  {
			buffer.writeChar(value.mnemonic)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Requires the exact same runtime class, so a subclass instance never equals this one,
		// even with the same mnemonic.
		if (other == null || other::class != this::class) return false
		
		other as BookmarkIconModel
		
		if (mnemonic != other.mnemonic) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// Since 0*31 adds nothing, this equals the char's own hash; for 'A' it is 65.
		__r = __r*31 + mnemonic.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("BookmarkIconModel (")
		printer.indent {
			print("mnemonic = "); mnemonic.print(printer); println()
		}
		printer.print(")")
	}
	//extra
	override fun toString(): String {
		// Reuses print in single-line mode, so toString shows the same fields as the multi-line
		// pretty print.
		val printer = PrettyPrinter().singleLine()
		print(printer)
		return printer.toString()
	}
}

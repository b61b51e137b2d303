/*
 * Holds a pair of Int bounds, from and to, with value equality, a marshaller that writes them as
 * two consecutive ints, and a pretty printer; nothing checks that from is not above to.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class Range (
	val from: Int,
	val to: Int
) : IPrintable {
	//companion
	
	companion object : IMarshaller<Range> {
		override val _type: KClass<Range> = Range::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Range  {
			// Fields are read in the same order write emits them: from, then to.
			val from = buffer.readInt()
			val to = buffer.readInt()
			return Range(from, to)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Range)  {
			buffer.writeInt(value.from)
			buffer.writeInt(value.to)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// An exact runtime class match is required.
		if (other === null || this::class != other::class) return false
		
		other as Range
		
		if (from != other.from) return false
		if (to != other.to) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + from.hashCode()
		// Example: from = 2 and to = 5 give 0*31 + 2 = 2, then 2*31 + 5 = 67.
		__r = __r*31 + to.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("Range (")
		printer.indent {
			print("from = "); from.print(printer); println()
			print("to = "); to.print(printer); println()
		}
		printer.print(")")
	}
}

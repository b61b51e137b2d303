/*
 * Wraps a single boolean as a PredefinedValue. The companion marshaller carries it over the wire
 * as one bool, and instances are compared, hashed and printed by that value alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BooleanValue (
	val value: Boolean
) : PredefinedValue()
{
	
	//companion
	
	companion object : IMarshaller<BooleanValue> {
		override val _type: KClass<BooleanValue> = BooleanValue::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BooleanValue  {
			// Reads exactly one bool to match the single writeBool in write; any added field must
			// be read and written in the same order.
			val value = buffer.readBool()
			return BooleanValue(value)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BooleanValue)  {
			buffer.writeBool(value.value)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Requires the exact same runtime class rather than any subtype of BooleanValue.
		if (other == null || other::class != this::class) return false
		
		other as BooleanValue
		
		if (value != other.value) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// Since the start value 0 times 31 contributes nothing, the result is just
		// value.hashCode().
		__r = __r*31 + value.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("BooleanValue (")
		printer.indent {
			print("value = "); value.print(printer); println()
		}
		printer.print(")")
	}
	//extra
	override fun toString(): String {
		// Single-line mode keeps toString compact while still using the same print logic.
		val printer = PrettyPrinter().singleLine()
		print(printer)
		return printer.toString()
	}
}

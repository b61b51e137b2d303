/*
 * Wraps a document version number in an Int that the companion marshaller serializes as exactly
 * one Int. Equality and hashing depend only on that number, so two versions with the same value
 * compare equal. toString renders the pretty-printed form on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Version of document fetched/sent from/to client.
 */
class RdDocumentVersion (
	val value: Int
) : AbstractDocumentVersion()
{
	//companion
	
	companion object : IMarshaller<RdDocumentVersion> {
		override val _type: KClass<RdDocumentVersion> = RdDocumentVersion::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentVersion  {
			val value = buffer.readInt()
			return RdDocumentVersion(value)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentVersion)  {
			buffer.writeInt(value.value)
		}
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Comparing exact classes, not just the type, keeps equality symmetric with any other
		// AbstractDocumentVersion type.
		if (other == null || this::class != other::class) return false
		
		other as RdDocumentVersion
		
		if (value != other.value) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// The hash is simply the Int's own hash on a zero seed. For value 7 this gives 0*31 + 7 =
		// 7.
		__r = __r*31 + value.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdDocumentVersion (")
		printer.indent {
			print("value = "); value.print(printer); println()
		}
		printer.print(")")
	}
	override fun toString(): String  {
		// singleLine makes the multi-line layout of print collapse, so toString yields one line.
		val printer = PrettyPrinter().singleLine()
		print(printer)
		return printer.toString()
	}
}

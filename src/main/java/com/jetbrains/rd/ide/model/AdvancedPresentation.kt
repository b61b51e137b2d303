/*
 * AdvancedPresentation is an immutable value of an id, an optional CompletionPresentationModel and
 * an optional return type string, with its own wire format, equality and pretty printing. The
 * companion marshaller writes and reads the fields in one fixed order, so both sides must stay in
 * step when a field is added or moved.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class AdvancedPresentation (
	val id: Int,
	val displayName: CompletionPresentationModel?,
	val returnType: String?
) : IPrintable {
	//companion
	
	companion object : IMarshaller<AdvancedPresentation> {
		override val _type: KClass<AdvancedPresentation> = AdvancedPresentation::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AdvancedPresentation  {
			// The read order must match write exactly: the int id first, then each nullable field
			// as a presence boolean followed by its value only when the flag is true.
			val id = buffer.readInt()
			val displayName = if (buffer.readBoolean()) CompletionPresentationModel.read(ctx, buffer) else null
			val returnType = if (buffer.readBoolean()) buffer.readString() else null
			return AdvancedPresentation(id, displayName, returnType)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AdvancedPresentation)  {
			buffer.writeInt(value.id)
			// writeNullable puts down the presence flag that read checks before calling
			// CompletionPresentationModel.read.
			buffer.writeNullable(value.displayName) { CompletionPresentationModel.write(ctx, buffer, it) }
			buffer.writeNullable(value.returnType) { buffer.writeString(it) }
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Exact runtime class equality is required, so an instance of a subclass never equals an
		// instance of this class.
		if (other == null || other::class != this::class) return false
		
		other as AdvancedPresentation
		
		if (id != other.id) return false
		if (displayName != other.displayName) return false
		if (returnType != other.returnType) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + id.hashCode()
		// A null field adds 0. For example, with id 1 and both fields null, the hash goes 1, then
		// 31, then 961.
		__r = __r*31 + if (displayName != null) displayName.hashCode() else 0
		__r = __r*31 + if (returnType != null) returnType.hashCode() else 0
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("AdvancedPresentation (")
		printer.indent {
			print("id = "); id.print(printer); println()
			print("displayName = "); displayName.print(printer); println()
			print("returnType = "); returnType.print(printer); println()
		}
		printer.print(")")
	}
}

/*
 * Holds an ordered list of rich string parts and serializes it through the companion marshaller,
 * which reads and writes each element with RichAttributedStringModel's own read and write, so both
 * ends must share that element format.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RichAttributedTextModel (
	val parts: List<RichAttributedStringModel>
) : IPrintable {
	//companion
	
	companion object : IMarshaller<RichAttributedTextModel> {
		override val _type: KClass<RichAttributedTextModel> = RichAttributedTextModel::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichAttributedTextModel {
			// Parts come back in the order write emitted them, with the list framing handled by
			// readList.
			val parts = buffer.readList { RichAttributedStringModel.read(ctx, buffer) }
			return RichAttributedTextModel(parts)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichAttributedTextModel)  {
			buffer.writeList(value.parts) { v -> RichAttributedStringModel.write(ctx, buffer, v) }
		}
		
		
	}
	//equals trivial
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Exact runtime classes are compared, so an instance of a subclass is never equal to this
		// one.
		if (other == null || other::class != this::class) return false
		
		other as RichAttributedTextModel
		
		if (parts != other.parts) return false
		
		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		// Starting from zero, this yields just parts.hashCode(), consistent with equals comparing
		// only parts.
		__r = __r*31 + parts.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("RichAttributedTextModel (")
		printer.indent {
			print("parts = "); parts.print(printer); println()
		}
		printer.print(")")
	}
}

/*
 * Bundles a file id and a line number into one value the protocol can marshal. The marshaller
 * writes fileId polymorphically and then line as an int, and read takes them back in that order.
 * Equality and hashing use both fields, and print emits them as an indented block.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CanPutAtArgs (
		val fileId: RdFileId,
		val line: Int
) : IPrintable {
	//companion
	
	companion object : IMarshaller<CanPutAtArgs> {
		override val _type: KClass<CanPutAtArgs> = CanPutAtArgs::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CanPutAtArgs  {
			val fileId = ctx.serializers.readPolymorphic<com.jetbrains.rd.ide.model.RdFileId>(ctx, buffer, RdFileId) as  RdFileId
			val line = buffer.readInt()
			return CanPutAtArgs(fileId, line)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CanPutAtArgs)  {
			ctx.serializers.writePolymorphic(ctx, buffer, value.fileId as RdFileId)
			buffer.writeInt(value.line)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Comparing exact classes rather than using is means only another CanPutAtArgs can match.
		if (other == null || other::class != this::class) return false
		
		other as CanPutAtArgs
		
		if (fileId != other.fileId) return false
		if (line != other.line) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// With __r starting at 0, a fileId hash of 2 and a line of 5 give 2*31+5 = 67.
		__r = __r*31 + fileId.hashCode()
		__r = __r*31 + line.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("CanPutAtArgs (")
		printer.indent {
			print("fileId = "); fileId.print(printer); println()
			print("line = "); line.print(printer); println()
		}
		printer.print(")")
	}
}

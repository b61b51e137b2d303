/*
 * Carries a text range, an inner-modification flag and a document timestamp model as an immutable
 * value extending UpgradableActionTimestampModel. The companion marshaller writes the three fields
 * in the order range, flag, document, and read must consume them in that same order. Equality and
 * hash cover all three fields, and toString renders the pretty-printed form on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RangeMarkerTimestampModel (
	val range: RdTextRange,
	val allowInnerModifications: Boolean,
	val document: DocumentTimestampModel
) : UpgradableActionTimestampModel() {
	//companion
	
	companion object : IMarshaller<RangeMarkerTimestampModel> {
		override val _type: KClass<RangeMarkerTimestampModel> = RangeMarkerTimestampModel::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RangeMarkerTimestampModel  {
			// Nested models are read through their own marshallers, so this byte layout depends on
			// theirs.
			val range = RdTextRange.read(ctx, buffer)
			val allowInnerModifications = buffer.readBool()
			val document = DocumentTimestampModel.read(ctx, buffer)
			return RangeMarkerTimestampModel(range, allowInnerModifications, document)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RangeMarkerTimestampModel)  {
			RdTextRange.write(ctx, buffer, value.range)
			buffer.writeBool(value.allowInnerModifications)
			DocumentTimestampModel.write(ctx, buffer, value.document)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Because runtime classes are compared, an instance of a subclass never equals an instance
		// of this class.
		if (other === null || this::class != other::class) return false
		
		other as RangeMarkerTimestampModel
		
		if (range != other.range) return false
		if (allowInnerModifications != other.allowInnerModifications) return false
		if (document != other.document) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + range.hashCode()
		// The hash folds the fields in declaration order with multiplier 31, as Range does.
		__r = __r*31 + allowInnerModifications.hashCode()
		__r = __r*31 + document.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("RangeMarkerTimestampModel (")
		printer.indent {
			print("range = "); range.print(printer); println()
			print("allowInnerModifications = "); allowInnerModifications.print(printer); println()
			print("document = "); document.print(printer); println()
		}
		printer.print(")")
	}
	override fun toString() : String {
		// The output of print is collected by a single-line printer and returned as the string.
		val printer = PrettyPrinter().singleLine()
		print(printer)
		return printer.toString()
	}
}

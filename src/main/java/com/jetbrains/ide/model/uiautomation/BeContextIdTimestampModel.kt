/*
 * Carries one integer context id as a subclass of UpgradableActionTimestampModel and sends it as a
 * single Int. The companion marshaller's read and write each handle only that Int, so a new field
 * would need both methods changed in the same order. Equality, hashing and printing all depend on
 * contextId alone.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.UpgradableActionTimestampModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class BeContextIdTimestampModel (
	val contextId: Int
) : UpgradableActionTimestampModel()
{
	companion object : IMarshaller<BeContextIdTimestampModel> {
		override val _type: KClass<BeContextIdTimestampModel> = BeContextIdTimestampModel::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeContextIdTimestampModel  {
			val contextId = buffer.readInt()
			return BeContextIdTimestampModel(contextId)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeContextIdTimestampModel)  {
			buffer.writeInt(value.contextId)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Requires the exact runtime class, so another UpgradableActionTimestampModel subclass
		// never equals this one, even with the same contextId.
		if (other == null || other::class != this::class) return false
		
		other as BeContextIdTimestampModel
		
		if (contextId != other.contextId) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		// Int.hashCode returns the value itself, so contextId 5 hashes to 0*31 + 5 = 5.
		__r = __r*31 + contextId.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("BeContextIdTimestampModel (")
		printer.indent {
			print("contextId = "); contextId.print(printer); println()
		}
		printer.print(")")
	}
	
	/**
	 * The printer is switched to single-line mode, so toString gives the same fields as print but
	 * on one line.
	 */
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Carries one integer port as an immutable rd value that crosses the protocol and can be
 * pretty-printed. The companion marshaller writes just the port int and reads it back, so the
 * serialized form is that single int with no id or header, and the data class supplies equality.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class BuiltInServerPortChange (
	val port: Int
) : IPrintable {
	//companion
	
	companion object : IMarshaller<BuiltInServerPortChange> {
		override val _type: KClass<BuiltInServerPortChange> = BuiltInServerPortChange::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuiltInServerPortChange  {
			// No check is made on the value, so any int, negative or zero included, is accepted.
			val port = buffer.readInt()
			return BuiltInServerPortChange(port)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuiltInServerPortChange)  {
			buffer.writeInt(value.port)
		}
		
		
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("BuiltInServerPortChange (")
		printer.indent {
			print("port = "); port.print(printer); println()
		}
		printer.print(")")
	}
}

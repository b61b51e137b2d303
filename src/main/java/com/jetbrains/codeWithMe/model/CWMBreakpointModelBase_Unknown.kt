/*
 * Holds a breakpoint model whose concrete subtype the receiver does not recognise, keeping its
 * common fields as live properties and its unrecognised tail as opaque bytes. It is built by
 * CWMBreakpointModelBase.readUnknownInstance, not by its own read, which always throws. Write
 * re-emits the id, then the shared fields, then unknownBytes unchanged, in the same order
 * readUnknownInstance consumes them, so the object can be passed on in the layout it arrived in.
 * deepClone copies the properties but keeps the same unknownId.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CWMBreakpointModelBase_Unknown constructor(
    id: String,
    breakpointTypeId: String,
    _isEnabled: RdOptionalProperty<Boolean>,
    _suspendPolicy: RdOptionalProperty<BreakpointSuspendPolicy>,
    _condition: RdProperty<String?>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : CWMBreakpointModelBase(id, breakpointTypeId, _isEnabled, _suspendPolicy, _condition), IUnknownInstance {
	//companion
	
	companion object : IMarshaller<CWMBreakpointModelBase_Unknown> {
		override val _type: KClass<CWMBreakpointModelBase_Unknown> = CWMBreakpointModelBase_Unknown::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CWMBreakpointModelBase_Unknown  {
			// This signature has no unknown type id or byte size, both of which
			// readUnknownInstance receives and needs to rebuild the object.
			throw NotImplementedError("Unknown instances should not be read via serializer")
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CWMBreakpointModelBase_Unknown)  {
			value.rdid.write(buffer)
			buffer.writeString(value.id)
			buffer.writeString(value.breakpointTypeId)
			RdOptionalProperty.write(ctx, buffer, value._isEnabled)
			RdOptionalProperty.write(ctx, buffer, value._suspendPolicy)
			RdProperty.write(ctx, buffer, value._condition)
			// The bytes are written raw, with no length of their own; on reading, their length
			// comes from the size passed to readUnknownInstance.
			buffer.writeByteArrayRaw(value.unknownBytes)
		}
		
		/**
		 * The secondary constructor uses this to build a condition property that starts as null.
		 */
		private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
	}
	//secondary constructor
	constructor(
		id: String,
		breakpointTypeId: String,
		unknownId: RdId,
		unknownBytes: ByteArray
	) : this(
		id,
		breakpointTypeId,
		RdOptionalProperty(FrameworkMarshallers.Bool),
		RdOptionalProperty(BreakpointSuspendPolicy.marshaller),
		RdProperty(null, __StringNullableSerializer),
		unknownId,
		unknownBytes
	)
	
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("CWMBreakpointModelBase_Unknown (")
		printer.indent {
			print("id = "); id.print(printer); println()
			print("breakpointTypeId = "); breakpointTypeId.print(printer); println()
			print("isEnabled = "); _isEnabled.print(printer); println()
			print("suspendPolicy = "); _suspendPolicy.print(printer); println()
			print("condition = "); _condition.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): CWMBreakpointModelBase_Unknown   {
		// The properties are cloned, but unknownBytes is passed by reference, so both objects
		// share one array.
		return CWMBreakpointModelBase_Unknown(
			id,
			breakpointTypeId,
			_isEnabled.deepClonePolymorphic(),
			_suspendPolicy.deepClonePolymorphic(),
			_condition.deepClonePolymorphic(),
			unknownId,
			unknownBytes
		)
	}
}

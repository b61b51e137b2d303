/*
 * Describes a line breakpoint as an rd model that can be sent over the protocol, printed and
 * copied: a file and a line number on top of the shared breakpoint fields. The companion
 * marshaller writes the inherited fields first and the line fields after, and reads them back in
 * the same order. On read it rebuilds the reactive properties from the buffer and then assigns the
 * stored id. Local code builds instances through the public constructor, which starts with empty
 * properties, while deepClone keeps the plain values and clones each property.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor takes ready-made properties so read and deepClone can pass in decoded or
 * cloned ones instead of fresh defaults.
 */
class CWMLineBreakpointModel private constructor(
		val fileId: RdFileId,
		val line: Int,
		id: String,
		breakpointTypeId: String,
		_isEnabled: RdOptionalProperty<Boolean>,
		_suspendPolicy: RdOptionalProperty<BreakpointSuspendPolicy>,
		_condition: RdProperty<String?>) : CWMBreakpointModelBase(
		id,
		breakpointTypeId,
		_isEnabled,
		_suspendPolicy,
		_condition
) {
	//companion
	
	companion object : IMarshaller<CWMLineBreakpointModel> {
		override val _type: KClass<CWMLineBreakpointModel> = CWMLineBreakpointModel::class
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CWMLineBreakpointModel  {
			// The rd id comes first because write emits it first; it is applied only after
			// construction, through withId.
			val id = RdId.read(buffer)
			val id__ = buffer.readString()
			val breakpointTypeId__ = buffer.readString()
			val _isEnabled__ = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
			val _suspendPolicy__ = RdOptionalProperty.read(ctx, buffer, BreakpointSuspendPolicy.marshaller)
			val _condition__ = RdProperty.read(ctx, buffer, __StringNullableSerializer)
			// fileId goes through the serializer registry, matching writePolymorphic in write, so
			// any registered RdFileId subtype can arrive here.
			val fileId = ctx.serializers.readPolymorphic<com.jetbrains.rd.ide.model.RdFileId>(ctx, buffer, RdFileId) as  RdFileId
			val line = buffer.readInt()
			return CWMLineBreakpointModel(fileId, line, id__, breakpointTypeId__, _isEnabled__, _suspendPolicy__, _condition__).withId(id) as CWMLineBreakpointModel
		}
		
		/**
		 * Every field is written in exactly the order read consumes it, so adding or moving a
		 * field means changing both methods together.
		 */
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CWMLineBreakpointModel)  {
			value.rdid.write(buffer)
			buffer.writeString(value.id)
			buffer.writeString(value.breakpointTypeId)
			RdOptionalProperty.write(ctx, buffer, value._isEnabled)
			RdOptionalProperty.write(ctx, buffer, value._suspendPolicy)
			RdProperty.write(ctx, buffer, value._condition)
			ctx.serializers.writePolymorphic(ctx, buffer, value.fileId as RdFileId)
			buffer.writeInt(value.line)
		}
		
		
		/**
		 * Shared by read and the public constructor, so condition values use one nullable string
		 * encoding on both paths.
		 */
		private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
	}
	
	//secondary constructor
	constructor(
			fileId: RdFileId,
			line: Int,
			id: String,
			breakpointTypeId: String
	) : this(
			fileId,
			line,
			id,
			breakpointTypeId,
			RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
			RdOptionalProperty<BreakpointSuspendPolicy>(BreakpointSuspendPolicy.marshaller),
			RdProperty<String?>(null as String?, __StringNullableSerializer)
	
	)
	
	
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("CWMLineBreakpointModel (")
		printer.indent {
			print("fileId = "); fileId.print(printer); println()
			print("line = "); line.print(printer); println()
			print("id = "); id.print(printer); println()
			print("breakpointTypeId = "); breakpointTypeId.print(printer); println()
			print("isEnabled = "); _isEnabled.print(printer); println()
			print("suspendPolicy = "); _suspendPolicy.print(printer); println()
			print("condition = "); _condition.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): CWMLineBreakpointModel   {
		return CWMLineBreakpointModel(
			fileId,
			line,
			id,
			breakpointTypeId,
			_isEnabled.deepClonePolymorphic(),
			_suspendPolicy.deepClonePolymorphic(),
			_condition.deepClonePolymorphic()
		)
	}
}

/*
 * Abstract base of a breakpoint model synchronized over rd: two fixed strings plus reactive
 * properties for enabled state, suspend policy and a nullable condition. The companion rebuilds
 * instances whose concrete type id the receiver does not recognise, reading the shared fields in
 * the order CWMBreakpointModelBase_Unknown.write emits them and keeping everything after them as
 * raw bytes. The init block registers the three properties as named bindable children so they bind
 * along with the parent.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty

abstract class CWMBreakpointModelBase constructor(
    val id: String,
    val breakpointTypeId: String,
    protected val _isEnabled: RdOptionalProperty<Boolean>,
    protected val _suspendPolicy: RdOptionalProperty<BreakpointSuspendPolicy>,
    protected val _condition: RdProperty<String?>
) : RdBindableBase() {
	//companion
	
	companion object : IAbstractDeclaration<CWMBreakpointModelBase> {
		override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): CWMBreakpointModelBase  {
			val objectStartPosition = buffer.position
			val _id = RdId.read(buffer)
			val id = buffer.readString()
			val breakpointTypeId = buffer.readString()
			val _isEnabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
			val _suspendPolicy = RdOptionalProperty.read(ctx, buffer, BreakpointSuspendPolicy.marshaller)
			val _condition = RdProperty.read(ctx, buffer, __StringNullableSerializer)
			// size counts from objectStartPosition, so for example a start of 100, a size of 60
			// and a position of 140 after the known fields leave 20 trailing bytes of the
			// unrecognised subtype, kept verbatim.
			val unknownBytes = ByteArray(objectStartPosition + size - buffer.position) 
			buffer.readByteArrayRaw(unknownBytes)
			// withId restores the id read first, so the rebuilt object keeps its identity.
			return CWMBreakpointModelBase_Unknown(id, breakpointTypeId, _isEnabled, _suspendPolicy, _condition, unknownId, unknownBytes).withId(_id)
		}
		
		
		
		private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
		
	}
	//fields
	val isEnabled: IOptProperty<Boolean> get() = _isEnabled
	val suspendPolicy: IOptProperty<BreakpointSuspendPolicy> get() = _suspendPolicy
	val condition: IProperty<String?> get() = _condition
	//initializer
	init {
		_isEnabled.optimizeNested = true
		_suspendPolicy.optimizeNested = true
		_condition.optimizeNested = true
		bindableChildren.add("isEnabled" to _isEnabled)
		bindableChildren.add("suspendPolicy" to _suspendPolicy)
		bindableChildren.add("condition" to _condition)
	}
}

/*
 * Abstract base for a control in the ui automation model, holding reactive enabled, id, tooltip
 * and visibility properties plus a focus signal. Subclasses supply the five rd members, which are
 * exposed through interface-typed getters and registered as named bindable children so they bind
 * along with the control. When the reader meets a subtype id it does not know, readUnknownInstance
 * reads these shared base members, keeps the rest of the object as raw bytes and builds a
 * BeControl_Unknown from both.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal

abstract class BeControl (
	protected val _enabled: RdProperty<Boolean>,
	protected val _controlId: RdProperty<String>,
	protected val _tooltip: RdProperty<String?>,
	protected val _focus: RdSignal<Unit>,
	protected val _visible: RdOptionalProperty<ControlVisibility>
) : ProtoViewModel()
{
	companion object : IAbstractDeclaration<BeControl> {
		/**
		 * Built once and reused for every tooltip property read.
		 */
		private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
		
		/**
		 * The base members are read in constructor order, after the object's own RdId; size covers
		 * the whole object from objectStartPosition.
		 */
		override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControl  {
			val objectStartPosition = buffer.position
			val _id = RdId.read(buffer)
			val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
			val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
			val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
			val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
			val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
			// Copies whatever the unknown subtype wrote after the base members: with size 40 and
			// 28 bytes consumed since objectStartPosition, 12 raw bytes are kept.
			val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
			// withId gives the rebuilt object the id read at the start of the object.
			return BeControl_Unknown(_enabled, _controlId, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id) as BeControl
		}
		
		
	}
	//fields
	val enabled: IProperty<Boolean> get() = _enabled
	val controlId: IProperty<String> get() = _controlId
	val tooltip: IProperty<String?> get() = _tooltip
	val focus: ISignal<Unit> get() = _focus
	val visible: IOptProperty<ControlVisibility> get() = _visible
	//initializer
	init {
		// Set on the four properties only; focus is a signal and is left out.
		_enabled.optimizeNested = true
		_controlId.optimizeNested = true
		_tooltip.optimizeNested = true
		_visible.optimizeNested = true
	}
	
	init {
		// Each child is registered under a string name matching its getter.
		bindableChildren.add("enabled" to _enabled)
		bindableChildren.add("controlId" to _controlId)
		bindableChildren.add("tooltip" to _tooltip)
		bindableChildren.add("focus" to _focus)
		bindableChildren.add("visible" to _visible)
	}
}

/*
 * Wraps a single rd call that sends a CodeWithMeSourcePositionModel and expects no result,
 * registered as the bindable child "computed". The public no-arg constructor creates a fresh call;
 * the private one is used by read, which restores the id and the call, and by deepClone. Write
 * emits the id and then the call, the order read expects.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CWMInlineDebuggerDataCallback private constructor(
    private val _computed: RdCall<CodeWithMeSourcePositionModel, Unit>
) : RdBindableBase() {
	//companion
	
	companion object : IMarshaller<CWMInlineDebuggerDataCallback> {
		override val _type: KClass<CWMInlineDebuggerDataCallback> = CWMInlineDebuggerDataCallback::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CWMInlineDebuggerDataCallback  {
			val _id = RdId.read(buffer)
			// FrameworkMarshallers.Void matches the Unit response type, so the reply carries no
			// payload.
			val _computed = RdCall.read(ctx, buffer, CodeWithMeSourcePositionModel, FrameworkMarshallers.Void)
			return CWMInlineDebuggerDataCallback(_computed).withId(_id)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CWMInlineDebuggerDataCallback)  {
			value.rdid.write(buffer)
			RdCall.write(ctx, buffer, value._computed)
		}
	}
	//fields
	val computed: RdCall<CodeWithMeSourcePositionModel, Unit> get() = _computed
	//initializer
	init {
		_computed.async = true
		// Registering the child means that binding this object also binds the call.
		bindableChildren.add("computed" to _computed)
	}
	
	//secondary constructor
	constructor(
	) : this(
		RdCall(CodeWithMeSourcePositionModel, FrameworkMarshallers.Void)
	)
	
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("CWMInlineDebuggerDataCallback (")
		printer.indent {
			print("computed = "); _computed.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): CWMInlineDebuggerDataCallback   {
		// Only the call is cloned, through the private constructor, and unlike read no id is
		// assigned here.
		return CWMInlineDebuggerDataCallback(
			_computed.deepClonePolymorphic()
		)
	}
}

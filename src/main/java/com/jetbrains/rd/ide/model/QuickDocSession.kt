/*
 * Describes a quick-documentation session as a bindable protocol object. It holds an initial
 * element info, an optional text control id and three reactive children: a call from a link string
 * to element info, a navigation signal, and a no-argument call that fetches element info again.
 * Read and write in the companion must share one field order, and the init block prepares and
 * registers the children so they bind with the session.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private: callers use the secondary constructor, which creates fresh
 * children, while read and deepClone pass in existing ones.
 */
class QuickDocSession private constructor(
	val initialInfo : QuickDocElementInfo,
	val textControl : TextControlId?,
	private val _fetchInfoByLink : RdCall<String, QuickDocElementInfo>,
	private val _navigate : RdSignal<QuickDocNavigationArgs>,
	private val _fetchQuickDocAgain : RdCall<Unit, QuickDocElementInfo>
) : RdBindableBase() {
	companion object : IMarshaller<QuickDocSession> {
		override val _type = QuickDocSession::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): QuickDocSession {
			val _id = RdId.read(buffer)
			val initialInfo = QuickDocElementInfo.read(ctx, buffer)
			// The nullable field is a boolean presence flag, followed by the value only when true,
			// which mirrors writeNullable in write.
			val textControl = if (buffer.readBoolean()) TextControlId.read(ctx, buffer) else null
			// These marshallers must match the ones the secondary constructor uses: String in and
			// element info out for the link call, Void in for the refetch call.
			val _fetchInfoByLink = RdCall.read(ctx, buffer, FrameworkMarshallers.String, QuickDocElementInfo)
			val _navigate = RdSignal.read(ctx, buffer, QuickDocNavigationArgs)
			val _fetchQuickDocAgain = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, QuickDocElementInfo)
			// withId restores the identifier that was read first, which write emits from rdid
			// before the other fields.
			return QuickDocSession(initialInfo, textControl, _fetchInfoByLink, _navigate, _fetchQuickDocAgain).withId(_id)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: QuickDocSession) {
			value.rdid.write(buffer)
			QuickDocElementInfo.write(ctx, buffer, value.initialInfo)
			buffer.writeNullable(value.textControl) { TextControlId.write(ctx, buffer, it) }
			RdCall.write(ctx, buffer, value._fetchInfoByLink)
			RdSignal.write(ctx, buffer, value._navigate)
			RdCall.write(ctx, buffer, value._fetchQuickDocAgain)
		}
		
		
	}
	//fields
	val fetchInfoByLink : RdCall<String, QuickDocElementInfo> get() = _fetchInfoByLink
	/**
	 * Exposed as ISignal, which narrows the RdSignal type for outside callers.
	 */
	val navigate : ISignal<QuickDocNavigationArgs> get() = _navigate
	val fetchQuickDocAgain : RdCall<Unit, QuickDocElementInfo> get() = _fetchQuickDocAgain
	//initializer
	init {
		// Both calls get their async flag set during construction, before the session or its
		// children are bound.
		_fetchInfoByLink.async = true
		_fetchQuickDocAgain.async = true
		// Registered children are bound together with this session, each under its property name.
		bindableChildren.add("fetchInfoByLink" to _fetchInfoByLink)
		bindableChildren.add("navigate" to _navigate)
		bindableChildren.add("fetchQuickDocAgain" to _fetchQuickDocAgain)
	}
	
	//secondary constructor
	constructor(
		initialInfo : QuickDocElementInfo,
		textControl : TextControlId?
	) : this(
		initialInfo,
		textControl,
		RdCall(FrameworkMarshallers.String, QuickDocElementInfo),
		RdSignal(QuickDocNavigationArgs),
		RdCall(FrameworkMarshallers.Void, QuickDocElementInfo)
	)
	
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("QuickDocSession (")
		printer.indent {
			print("initialInfo = "); initialInfo.print(printer); println()
			print("textControl = "); textControl.print(printer); println()
			print("fetchInfoByLink = "); _fetchInfoByLink.print(printer); println()
			print("navigate = "); _navigate.print(printer); println()
			print("fetchQuickDocAgain = "); _fetchQuickDocAgain.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): QuickDocSession   {
		// initialInfo and textControl are passed as the same references, while each of the three
		// children is deep-cloned on its own.
		return QuickDocSession(
			initialInfo,
			textControl,
			_fetchInfoByLink.deepClonePolymorphic(),
			_navigate.deepClonePolymorphic(),
			_fetchQuickDocAgain.deepClonePolymorphic()
		)
	}
}

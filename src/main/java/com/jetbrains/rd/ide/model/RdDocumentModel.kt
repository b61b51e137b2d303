/*
 * Describes one shared document as a bindable rd model. It combines reactive members (text
 * controls, text buffer, markup, a string-returning call and a crumbs session) with plain values:
 * sandbox info, an extensions list and a write-thread flag. The companion marshaller writes the id
 * and then every field in a fixed order, and read must take them back in exactly that order. The
 * public constructor builds fresh, empty reactive members. Read and deepClone supply existing ones
 * through the private constructor. The init block registers the reactive members and extensions as
 * bindable children, so they take part in binding under those names.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.rdtext.impl.RdDeferrableTextBuffer
import com.jetbrains.rd.rdtext.impl.intrinsics.RdTextBufferState
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Shared document data: edited text, markup, textControls
 */
class RdDocumentModel private constructor(
  private val _textControls: RdMap<TextControlId, TextControlModel>,
  private val _text: RdDeferrableTextBuffer,
  private val _markup: RdOptionalProperty<RdMarkupModelBase>,
  private val _compareAllTextTask: RdCall<Unit, String>,
  val sandboxInfo: AbstractSandboxInfo?,
  private val _crumbsSession: RdProperty<CrumbSession?>,
  val extensions: List<DocumentExtension>,
  val isWriteThreadOnly: Boolean = true
) : RdBindableBase() {
	//constructor
	constructor(
    sandboxInfo: AbstractSandboxInfo?,
    extensions: List<DocumentExtension>,
    isWriteThreadOnly: Boolean = true
  ) : this(
		RdMap<TextControlId, TextControlModel>(TextControlId, TextControlModel),
		RdDeferrableTextBuffer(RdTextBufferState()),
		RdOptionalProperty<RdMarkupModelBase>(AbstractPolymorphic(RdMarkupModelBase)),
		RdCall<Unit, String>(FrameworkMarshallers.Void, FrameworkMarshallers.String),
    sandboxInfo,
    RdProperty<CrumbSession?>(null, __CrumbSessionNullableSerializer),
    extensions,
    isWriteThreadOnly
	)

	//companion
	
	companion object : IMarshaller<RdDocumentModel> {
		override val _type: KClass<RdDocumentModel> = RdDocumentModel::class

    // Built once and used both by the public constructor's crumbs property and by read. Both sides
    // therefore encode the nullable CrumbSession with the same marshaller.
    private val __CrumbSessionNullableSerializer = CrumbSession.nullable()

		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentModel  {
			// The id comes first because write emits rdid before any field. It is reattached with
			// withId on the returned instance, so the remote and local models share one identity.
			val _id = RdId.read(buffer)
			val _textControls = RdMap.read(ctx, buffer, TextControlId, TextControlModel)
			// Only the buffer state travels on the wire. A new RdDeferrableTextBuffer is wrapped
			// around it here, mirroring write, which sends just delegatedBy.
			val _text = RdDeferrableTextBuffer(RdTextBufferState.read(ctx, buffer))
			val _markup = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(RdMarkupModelBase))
			val _compareAllTextTask = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.String)
      // A nullable sandbox info is read as a presence marker followed by a polymorphic instance.
      // The cast lets the serializer registry resolve the concrete subtype of the abstract
      // declaration.
      val sandboxInfo = buffer.readNullable { ctx.serializers.readPolymorphic<AbstractSandboxInfo>(ctx, buffer, AbstractSandboxInfo as IAbstractDeclaration<AbstractSandboxInfo>) }
      val _crumbsSession = RdProperty.read(ctx, buffer, __CrumbSessionNullableSerializer)
      // Each list element is read polymorphically, so extensions of different concrete types can
      // share one list.
      val extensions = buffer.readList { ctx.serializers.readPolymorphic<DocumentExtension>(ctx, buffer, DocumentExtension as IAbstractDeclaration<DocumentExtension>) }
      // This is the last field; its position must match the final writeBool in write, or every
      // earlier read would misalign.
      val isWriteThreadOnly = buffer.readBool()
			return RdDocumentModel(_textControls,_text,_markup,_compareAllTextTask, sandboxInfo, _crumbsSession, extensions, isWriteThreadOnly).withId(_id)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentModel)  {
			// This order (id, textControls, text, markup, compareAllTextTask, sandboxInfo,
			// crumbsSession, extensions, isWriteThreadOnly) is the wire format. Reordering or
			// inserting a field here without the same change in read breaks deserialization.
			value.rdid.write(buffer)
			RdMap.write(ctx, buffer, value._textControls)
			RdTextBufferState.write(ctx, buffer, value._text.delegatedBy)
			RdOptionalProperty.write(ctx, buffer, value._markup)
			RdCall.write(ctx, buffer, value._compareAllTextTask)
      buffer.writeNullable(value.sandboxInfo) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
      RdProperty.write(ctx, buffer, value._crumbsSession)
      buffer.writeList(value.extensions) {v -> ctx.serializers.writePolymorphic(ctx, buffer, v)}
      buffer.writeBool(value.isWriteThreadOnly)
		}
	}
	//fields
	val textControls: IMutableViewableMap<TextControlId, TextControlModel> get() = _textControls
	val text: RdDeferrableTextBuffer get() = _text
	val markup: IOptProperty<RdMarkupModelBase> get() = _markup
	val compareAllTextTask: RdCall<Unit, String> get() = _compareAllTextTask
	val crumbsSession: IProperty<CrumbSession?> get() = _crumbsSession
	//initializer
	init {
		// The names given here identify children during binding. sandboxInfo and isWriteThreadOnly
		// are not registered, so they only travel with serialization of the whole model.
		bindableChildren.add("textControls" to _textControls)
		bindableChildren.add("text" to _text)
		bindableChildren.add("markup" to _markup)
		bindableChildren.add("compareAllTextTask" to _compareAllTextTask)
    bindableChildren.add("crumbsSession" to _crumbsSession)
    bindableChildren.add("extensions" to extensions)
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdDocumentModel (")
		printer.indent {
			print("textControls = "); _textControls.print(printer); println()
			print("text = "); _text.print(printer); println()
			print("markup = "); _markup.print(printer); println()
			print("compareAllTextTask = "); _compareAllTextTask.print(printer); println()
			print("sandboxInfo = "); sandboxInfo.print(printer); println()
      print("crumbsSession = "); _crumbsSession.print(printer); println()
      print("extensions = "); extensions.print(printer); println()
      print("isWriteThreadOnly = "); isWriteThreadOnly.print(printer); println()
    }
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): RdDocumentModel   {
		// The reactive members and extensions are deep-cloned. The same sandboxInfo reference and
		// the boolean are passed as they are, and no id is copied because withId is not called.
		return RdDocumentModel(
      _textControls.deepClonePolymorphic(),
      _text.deepClonePolymorphic(),
			_markup.deepClonePolymorphic(),
			_compareAllTextTask.deepClonePolymorphic(),
      sandboxInfo,
      _crumbsSession.deepClonePolymorphic(),
      extensions.deepClonePolymorphic(),
      isWriteThreadOnly
		)
	}
}

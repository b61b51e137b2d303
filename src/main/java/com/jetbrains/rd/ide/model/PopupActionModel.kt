/*
 * Describes a popup action over the offset range startOffset..endOffset in the text control given
 * by textControlId, with a caption, an optional icon and a list of context pairs, and exchanges it
 * through the rd serialization framework. The companion marshaller writes the rd id and then each
 * field in one fixed order, and read consumes them in that same order. The read path rebuilds the
 * object through the private constructor and reattaches the id. The action-executed signal is kept
 * private, registered as a bindable child, and exposed only as a read-only ISignal carrying lists
 * of RdDataConstant.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uicontext.ContextPair
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class PopupActionModel private constructor(
    val startOffset: Int,
    val endOffset: Int,
    val caption: String,
    val icon: IconModel?,
    val timestamps: List<ContextPair>,
    val textControlId: TextControlId,
    private val _actionExecuted: RdSignal<List<RdDataConstant>>
) : RdBindableBase() {
    companion object : IMarshaller<PopupActionModel> {
        override val _type: KClass<PopupActionModel> = PopupActionModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PopupActionModel  {
            // The id comes first because write emits rdid before any field, and every later read
            // must follow write's order exactly or all following fields decode wrongly.
            val _id = RdId.read(buffer)
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            val caption = buffer.readString()
            // A presence flag comes before the icon, and the icon body is read polymorphically
            // through ctx.serializers, so any registered IconModel subtype can arrive here.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
            val timestamps = buffer.readList { ContextPair.read(ctx, buffer) }
            val textControlId = TextControlId.read(ctx, buffer)
            // The signal is rebuilt with the same list serializer that the public constructor
            // uses, so both sides decode each payload as a list of polymorphic RdDataConstant
            // values.
            val _actionExecuted = RdSignal.read(ctx, buffer, __RdDataConstantListSerializer) as RdSignal<List<RdDataConstant>>
            // withId gives the new instance the id read at the start rather than leaving it
            // without one.
            return PopupActionModel(startOffset, endOffset, caption, icon, timestamps, textControlId, _actionExecuted).withId(_id)
        }
		
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PopupActionModel)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            buffer.writeString(value.caption)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.timestamps) { _v -> ContextPair.write(ctx, buffer, _v) }
            TextControlId.write(ctx, buffer, value.textControlId)
            RdSignal.write(ctx, buffer, value._actionExecuted)
        }
        
        
        /**
         * Each list element is read and written through AbstractPolymorphic(RdDataConstant), so
         * the list can mix concrete RdDataConstant subtypes; read and the public constructor both
         * use this one instance.
         */
        private val __RdDataConstantListSerializer: ISerializer<List<RdDataConstant>> = AbstractPolymorphic(RdDataConstant).list()
    }
    //delegates
    val actionExecuted: ISignal<List<RdDataConstant>> get() = _actionExecuted
    //constructor
    constructor(startOffset: Int, endOffset: Int, caption: String, icon: IconModel?, timestamps: List<ContextPair>, textControlId: TextControlId): this(
        startOffset, endOffset, caption, icon, timestamps, textControlId, RdSignal<List<RdDataConstant>>(__RdDataConstantListSerializer)
    )
    init {
        // Registering the signal under "actionExecuted" makes binding this model bind the signal
        // as well, which the signal needs before it can carry fired values.
        bindableChildren.add("actionExecuted" to _actionExecuted)
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PopupActionModel (")
        printer.indent {
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("caption = "); caption.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("timestamps = "); timestamps.print(printer); println()
            print("textControlId = "); textControlId.print(printer); println()
            // The private signal is printed directly because the public actionExecuted exposes
            // only its ISignal view.
            print("actionExecuted = "); _actionExecuted.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PopupActionModel   {
        // The scalar fields, icon and timestamps list are passed by reference, only the signal is
        // deep-cloned, and the clone gets no id through withId.
        return PopupActionModel(
            startOffset,
            endOffset,
            caption,
            icon,
            timestamps,
            textControlId,
            _actionExecuted.deepClonePolymorphic()
        )
    }
}

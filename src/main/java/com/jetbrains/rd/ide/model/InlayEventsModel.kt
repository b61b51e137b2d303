/*
 * Carries a single mouse-event signal in an extension identified by a string key, and moves it
 * across the protocol. The companion's read and write handle the same three items in the same
 * order: the RdId, then the key, then the signal. Changing the order on one side alone breaks the
 * wire format. Both constructors pass through the private primary one, so its init block registers
 * the signal whichever constructor is used.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class InlayEventsModel private constructor(
    private val _sendMouseEvent: RdSignal<MouseEvent>,
    key: String
) : MarkupModelExtension(key)
{
    companion object : IMarshaller<InlayEventsModel> {
        override val _type: KClass<InlayEventsModel> = InlayEventsModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InlayEventsModel  {
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            // Wrapping the MouseEvent declaration in AbstractPolymorphic lets subtypes of
            // MouseEvent travel on the signal, and the secondary constructor builds its signal the
            // same way.
            val sendMouseEvent = RdSignal.read(ctx, buffer, AbstractPolymorphic(MouseEvent))
            return InlayEventsModel(sendMouseEvent, key).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InlayEventsModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdSignal.write(ctx, buffer, value._sendMouseEvent)
        }
        
        
    }
    //fields
    val sendMouseEvent: ISignal<MouseEvent> get() = _sendMouseEvent
    //initializer
    init {
        // Registering the signal under the name sendMouseEvent makes it a bindable child, so it is
        // bound together with this model. This runs for both constructors because the secondary
        // one delegates to the primary.
        bindableChildren.add("sendMouseEvent" to _sendMouseEvent)
    }
    
    //secondary constructor
    constructor(key: String) : this(
        RdSignal<MouseEvent>(AbstractPolymorphic(MouseEvent)),
        key
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("InlayEventsModel (")
        printer.indent {
            print("sendMouseEvent = "); _sendMouseEvent.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): InlayEventsModel   {
        // The copy gets a cloned signal and the same key, but no RdId is assigned here, unlike
        // read, which applies withId.
        return InlayEventsModel(
            _sendMouseEvent.deepClonePolymorphic(),
            key
        )
    }
}

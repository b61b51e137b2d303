/*
 * Extends a markup model with a reactive signal of LineMarkerActionEvent clicks, identified by a
 * string key. The serialized form is the rd id, then the key, then the signal, and read reattaches
 * the id through withId. The init block registers the signal as the bindable child "click" so that
 * it is bound along with this model. Callers see it only as an ISignal, and the secondary
 * constructor creates a fresh RdSignal with the event marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LineMarkerActionModel private constructor(
    private val _click: RdSignal<LineMarkerActionEvent>,
    key: String
) : MarkupModelExtension(
    key
) {
    //companion
    
    companion object : IMarshaller<LineMarkerActionModel> {
        override val _type: KClass<LineMarkerActionModel> = LineMarkerActionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineMarkerActionModel  {
            // Mirrors write exactly: the id first, then the key, then the signal, whose values are
            // decoded with LineMarkerActionEvent as the marshaller.
            val _id = com.jetbrains.rd.framework.RdId.read(buffer)
            val key = buffer.readString()
            val _click = RdSignal.read(ctx, buffer, LineMarkerActionEvent)
            // withId attaches the id read above, so the rebuilt model carries the same rdid that
            // was written.
            return LineMarkerActionModel(_click, key).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineMarkerActionModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdSignal.write(ctx, buffer, value._click)
        }
    }
    //fields
    val click: ISignal<LineMarkerActionEvent> get() = _click
    //initializer
    init {
        // Registers the signal under the name "click" in the base class's bindable children.
        bindableChildren.add("click" to _click)
    }
    //secondary constructor
    constructor(
        key: String
    ) : this(
        RdSignal(LineMarkerActionEvent),
        key
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LineMarkerActionModel (")
        printer.indent {
            print("click = "); _click.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LineMarkerActionModel  {
        // Clones the signal polymorphically and reuses the key. Unlike read, no id is attached to
        // the copy.
        return LineMarkerActionModel(
            _click.deepClonePolymorphic(),
            key
        )
    }
}

/*
 * Defines a widget model that holds a presentation and an optional anchor string, and serializes
 * it to and from an rd buffer. The companion's write puts out the id, the nullable anchor, the
 * updated signal and then the presentation. Its read takes them back in that same order and
 * rebuilds the model with the id it read. Pretty printing and deep cloning cover the same three
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Unit
import kotlin.reflect.KClass

class PredefinedWidgetModel private constructor(
    val presentation: WidgetPresentationModel,
    anchor: String?,
    _updated: RdSignal<Unit>
) : WidgetModel(anchor, _updated) {
    init {
        // Adds the presentation to the bindable children under the key "presentation", so anything
        // that walks that list reaches it.
        bindableChildren.add("presentation" to presentation)
    }
    
    /**
     * Public entry point that makes a fresh signal with the Void marshaller; the private
     * constructor takes an existing signal from read and deepClone.
     */
    constructor(
        presentation: WidgetPresentationModel,
        anchor: String?
    ) : this(
        presentation,
        anchor,
        RdSignal(FrameworkMarshallers.Void)
    )
    
    companion object : IMarshaller<PredefinedWidgetModel> {
        override val _type: KClass<PredefinedWidgetModel> = PredefinedWidgetModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PredefinedWidgetModel  {
            val _id = RdId.read(buffer)
            val anchor = buffer.readNullable { buffer.readString() }
            val _updated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The presentation is read polymorphically because its concrete subtype comes from the
            // stream, and it must come last to match write.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, WidgetPresentationModel) as WidgetPresentationModel
            val res = PredefinedWidgetModel(
                presentation,
                anchor,
                _updated
            )
            // Gives the new instance the id from the start of the buffer, so it keeps the sender's
            // identity.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PredefinedWidgetModel)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.anchor) { buffer.writeString(it)
            }
            RdSignal.write(ctx, buffer, value._updated)
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PredefinedWidgetModel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("anchor = "); anchor.print(printer); println()
            print("updated = "); _updated.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PredefinedWidgetModel   {
        // The anchor is reused as is, while the presentation and the signal are each cloned.
        return PredefinedWidgetModel(
            presentation.deepClonePolymorphic(),
            anchor,
            _updated.deepClonePolymorphic()
        )
    }
}

/*
 * Holds a model that rd can bind and send: two strings, an optional icon and text range, a
 * bindable call that takes a Boolean and returns Unit, and a list of CrumbAction values. The
 * companion marshaller writes the fields in a fixed order and reads them back in that same order,
 * so both methods must change together. The call and the action list are registered as bindable
 * children, so they bind along with the model. deepClone builds a new instance that reuses the
 * plain fields and clones the children.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CrumbModel private constructor(
    val text: String,
    val tooltip: String,
    val icon: IconModel?,
    val textRange: RdTextRange?,
    private val _navigate: com.jetbrains.rd.framework.impl.RdCall<Boolean, Unit>,
    val actions: List<CrumbAction>
) : RdBindableBase() {
    //Properties
    val navigate: com.jetbrains.rd.framework.impl.RdCall<Boolean, Unit> get() = _navigate
    
    //Primary constructor
    init {
        // Adding the call and the action list here makes them bind along with this model; a member
        // left out of this list stays unbound when the model is bound.
        bindableChildren.add("navigate" to _navigate)
        bindableChildren.add("actions" to actions)
    }
    
    //Secondary constructor
    constructor(
        text: String,
        tooltip: String,
        icon: IconModel?,
        textRange: RdTextRange?,
        actions: List<CrumbAction>
    ) : this(
        text,
        tooltip,
        icon,
        textRange,
        com.jetbrains.rd.framework.impl.RdCall<Boolean, Unit>(FrameworkMarshallers.bool, FrameworkMarshallers.void),
        actions
    )
    
    //Marshaller
    companion object : IMarshaller<CrumbModel> {
        override val _type: KClass<CrumbModel> = CrumbModel::class
        
        // Reads in exactly the order write emits: id, text, tooltip, a presence flag and the icon,
        // a presence flag and the range, the call, then the action list.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbModel {
            val _id = RdId.read(buffer)
            val text = buffer.readString()
            val tooltip = buffer.readString()
            // The icon goes through the context's polymorphic serializers, so the stream decides
            // which concrete IconModel subtype is built; a false flag gives null and reads nothing
            // more for this field.
            val icon =  if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
            val textRange = if (!buffer.readBoolean()) null else RdTextRange.read(ctx, buffer)
            @Suppress("RemoveExplicitTypeArguments_Readability")
            val _navigate = com.jetbrains.rd.framework.impl.RdCall.read<Boolean, Unit>(ctx, buffer, FrameworkMarshallers.bool, FrameworkMarshallers.void)
            val actions = buffer.readList { CrumbAction.read(ctx, buffer) }
            // withId puts the id read first back onto the rebuilt model, so it keeps the identity
            // it had on the sending side.
            return CrumbModel(text, tooltip, icon, textRange, _navigate, actions).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbModel) {
            value.rdid.write(buffer)
            buffer.writeString(value.text)
            buffer.writeString(value.tooltip)
            // writeNullable writes the presence flag that read checks before each optional field.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.textRange) { RdTextRange.write(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._navigate)
            buffer.writeList(value.actions) { v -> CrumbAction.write(ctx, buffer, v) }
        }
        
        
    }
    //Pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CrumbModel (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("textRange = "); textRange.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("actions = "); actions.print(printer); println()
        }
        printer.print(")")
    }
    //Deep clone
    override fun deepClone(): CrumbModel   {
        // Text, tooltip, icon and range are reused as they are, while the call and the actions are
        // deep-cloned so the copy owns its own children; withId is not called, so the copy does
        // not take this model's id.
        return CrumbModel(
            text,
            tooltip,
            icon,
            textRange,
            _navigate.deepClonePolymorphic(),
            actions.deepClonePolymorphic()
        )
    }
}

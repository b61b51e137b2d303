/*
 * Describes an empty-state control made of a main rich text, an optional secondary text and two
 * optional lists of user actions, on top of the BeControl members for enabled state, control id,
 * tooltip, focus and visibility. The companion marshaller writes the id, the five inherited
 * members, then the four own fields, and read must consume them in exactly that order. The public
 * constructor fills the inherited members with defaults: enabled true, an empty control id, no
 * tooltip, a new focus signal and visibility left unset.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The four own fields are immutable values fixed at construction; only the inherited members are
 * reactive, so changing the text means building a new instance.
 */
class BeEmptyText private constructor(
    val text: RichTextModel,
    val secondaryText: RichTextModel? = null,
    val actions: List<BeUserAction>? = null,
    val secondaryActions: List<BeUserAction>? = null,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled,_controlId,_tooltip,_focus,_visible) {
    //companion
    
    companion object : IMarshaller<BeEmptyText> {
        override val _type: KClass<BeEmptyText> = BeEmptyText::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEmptyText  {
            // The id comes first and is reattached at the end through withId, so the rebuilt
            // control keeps the identity of the written one.
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val text = RichTextModel.read(ctx, buffer)
            // Each nullable field is wrapped in a null marker; for the lists the inner readList
            // then reads a count and that many actions, e.g. a marker, 2, then two action
            // payloads.
            val secondaryText = buffer.readNullable { RichTextModel.read(ctx, buffer) }
            val actions = buffer.readNullable { buffer.readList { BeUserAction.read(ctx, buffer) } }
            val secondaryActions = buffer.readNullable { buffer.readList { BeUserAction.read(ctx, buffer) } }
            val res = BeEmptyText(text,secondaryText,actions,secondaryActions,_enabled,_controlId,_tooltip,_focus,_visible)
            return res.withId(_id) as BeEmptyText
            
        }
        
        /**
         * Shared by read and by the public constructor's tooltip default, so both sides agree on
         * how a null tooltip is encoded.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEmptyText)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RichTextModel.write(ctx, buffer, value.text)
            buffer.writeNullable(value.secondaryText) { RichTextModel.write(ctx, buffer, it) }
            // The count is written by hand as an int before the elements, matching what readList
            // expects on the reading side; an empty list writes 0 and no elements, which differs
            // from null.
            buffer.writeNullable(value.actions) { buffer.writeInt(it.size); for(v in it) { BeUserAction.write(ctx, buffer, v) } }
            buffer.writeNullable(value.secondaryActions) { buffer.writeInt(it.size); for(v in it) { BeUserAction.write(ctx, buffer, v) } }
        }
        
        
    }
    //initializer
    init {
        // Registers both action lists as named bindable children, null ones included; the rich
        // text fields are not registered.
        bindableChildren.add("actions" to actions)
        bindableChildren.add("secondaryActions" to secondaryActions)
    }
    
    //secondary constructor
    constructor(
        text: RichTextModel,
        secondaryText: RichTextModel? = null,
        actions: List<BeUserAction>? = null,
        secondaryActions: List<BeUserAction>? = null
    ) : this(
        text,
        secondaryText,
        actions,
        secondaryActions,
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeEmptyText (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("secondaryText = "); secondaryText.print(printer); println()
            print("actions = "); actions.print(printer); println()
            print("secondaryActions = "); secondaryActions.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeEmptyText   {
        // Text fields are passed to the copy as the same objects, while the action lists and every
        // inherited property and signal are cloned.
        return BeEmptyText(
            text,
            secondaryText,
            actions.deepClonePolymorphic(),
            secondaryActions.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}

/*
 * A popup control for UI automation that shows a content control anchored to a text range in a
 * given text control, with an optional close button. Its companion marshaller writes the inherited
 * control state (enabled, controlId, tooltip, focus, visible) and then the popup's own fields in
 * one fixed order, and reads them back in that same order. The public constructor builds fresh
 * reactive members with defaults. The private constructor is used by read and deepClone. Content,
 * isClosed and resize are registered as bindable children so they are bound together with the
 * popup.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BePopup private constructor(
    val content: BeControl,
    val range: RdTextRange,
    val textControlId: TextControlId,
    val hasCloseButton: Boolean = false,
    private val _isClosed: RdOptionalProperty<Boolean>,
    private val _resize: RdSignal<Unit>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled,_controlId,_tooltip,_focus,_visible) {
    //companion
    
    companion object : IMarshaller<BePopup> {
        override val _type: KClass<BePopup> = BePopup::class
        
        // Base control fields are read first, then the popup's own fields
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePopup  {
            // The id is read before anything else but is applied only after construction through
            // withId, so the rebuilt popup carries the sender's identity.
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Content can be any BeControl subtype, so it is read through the polymorphic
            // serializers and then cast back to BeControl.
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as  BeControl
            val range = RdTextRange.read(ctx, buffer)
            val textControlId = TextControlId.read(ctx, buffer)
            // hasCloseButton is a plain bool rather than a reactive property, so it cannot change
            // after the popup is built.
            val hasCloseButton = buffer.readBool()
            val _isClosed = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _resize = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            return BePopup(content,range,textControlId,hasCloseButton,_isClosed,_resize,_enabled,_controlId,_tooltip,_focus,_visible).withId(_id)
        }
        
        
        /**
         * The order must mirror read exactly. Swapping any two writes would make the reader assign
         * bytes to the wrong fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePopup)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            RdTextRange.write(ctx, buffer, value.range)
            TextControlId.write(ctx, buffer, value.textControlId)
            buffer.writeBool(value.hasCloseButton)
            RdOptionalProperty.write(ctx, buffer, value._isClosed)
            RdSignal.write(ctx, buffer, value._resize)
        }
        
        
        /**
         * The nullable String marshaller for tooltip is shared by read and by the public
         * constructor.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //initializer
    init {
        // Kotlin runs init blocks in declaration order, so this flag is set before isClosed is
        // added as a bindable child below.
        _isClosed.optimizeNested = true
    }
    
    init {
        // Each pair is a name and a child. Because content is itself a BeControl, its own reactive
        // members are bound beneath this popup.
        bindableChildren.add("content" to content)
        bindableChildren.add("isClosed" to _isClosed)
        bindableChildren.add("resize" to _resize)
    }
    //secondary constructor
    constructor(
        content: BeControl,
        range: RdTextRange,
        textControlId: TextControlId,
        hasCloseButton: Boolean = false
    ) : this(
        content,
        range,
        textControlId,
        hasCloseButton,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the popup's own fields first and the inherited control fields after them, each on
        // its own indented line.
        printer.println("BePopup (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("range = "); range.print(printer); println()
            print("textControlId = "); textControlId.print(printer); println()
            print("hasCloseButton = "); hasCloseButton.print(printer); println()
            print("isClosed = "); _isClosed.print(printer); println()
            print("resize = "); _resize.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BePopup   {
        // Content and every reactive member are deep-cloned. Range and textControlId are passed as
        // the same references. No withId call is made here, so the clone does not get this popup's
        // id.
        return BePopup(
            content.deepClonePolymorphic(),
            range,
            textControlId,
            hasCloseButton,
            _isClosed.deepClonePolymorphic(),
            _resize.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
    //getters
    val isClosed: IOptProperty<Boolean> get() = _isClosed
    
    /**
     * With the public constructor, isClosed starts with no value and enabled starts true. Controls
     * read resize as an ISignal rather than as the underlying RdSignal.
     */
    val resize: ISignal<Unit> get() = _resize
}

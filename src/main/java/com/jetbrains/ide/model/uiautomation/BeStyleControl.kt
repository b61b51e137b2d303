/*
 * A synchronized UI control that wraps one content control and adds style settings: margin,
 * background color, opacity, bounds, border, a list of size modifiers, cursor and a custom
 * tooltip. The companion marshaller writes the id, then the inherited container fields (content,
 * enabled, controlId, tooltip, focus, visible), then the style fields. It reads them back in that
 * same order, so read and write must always change together. The init block registers the style
 * properties as bindable children of the control. The internal constructor starts every style
 * property empty, and deepClone rebuilds the control from cloned copies of each field.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class BeStyleControl private constructor(
    private val _margin: RdProperty<BeMarginModifier?>,
    private val _backgroundColor: RdProperty<BeBackgroundColorModifier?>,
    private val _opacity: RdProperty<BeOpacityModifier?>,
    private val _bounds: RdProperty<BeBoundsModifier?>,
    private val _border: RdProperty<BeBorderModifier?>,
    private val _sizes: RdList<BeSizeModifier>,
    private val _cursor: RdProperty<BeCursorModifier?>,
    private val _customTooltip: RdProperty<BeTooltip?>,
    content: BeControl,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControlContainer(
    content,
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeStyleControl> {
        override val _type: KClass<BeStyleControl> = BeStyleControl::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeStyleControl {
            // The id comes first because write emits value.rdid first. It is held until the end
            // and then attached with withId.
            val _id = RdId.read(buffer)
            // Content is read polymorphically, so it can be any BeControl subtype known to
            // ctx.serializers. It pairs with writePolymorphic in write.
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl.Companion) as BeControl
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // The tooltip is String? and needs the nullable string marshaller, while controlId
            // above uses the plain String one.
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val _margin = RdProperty.read(ctx, buffer, __BeMarginModifierNullableSerializer)
            val _backgroundColor = RdProperty.read(ctx, buffer, __BeBackgroundColorModifierNullableSerializer)
            val _opacity = RdProperty.read(ctx, buffer, __BeOpacityModifierNullableSerializer)
            val _bounds = RdProperty.read(ctx, buffer, __BeBoundsModifierNullableSerializer)
            val _border = RdProperty.read(ctx, buffer, __BeBorderModifierNullableSerializer)
            // The sizes list holds non-null elements, so it uses the BeSizeModifier marshaller
            // directly rather than a nullable wrapper.
            val _sizes = RdList.read(ctx, buffer, BeSizeModifier)
            val _cursor = RdProperty.read(ctx, buffer, __BeCursorModifierNullableSerializer)
            val _customTooltip = RdProperty.read(ctx, buffer, __BeTooltipNullableSerializer)
            // The constructor takes the style fields first even though they were read last, and it
            // matches arguments by position. withId attaches the id read at the start, and the
            // cast restores the concrete type.
            return BeStyleControl(_margin, _backgroundColor, _opacity, _bounds, _border, _sizes, _cursor, _customTooltip, content, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id) as BeStyleControl
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeStyleControl)  {
            // Each write here must stay in the same order as the matching read above.
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RdProperty.write(ctx, buffer, value._margin)
            RdProperty.write(ctx, buffer, value._backgroundColor)
            RdProperty.write(ctx, buffer, value._opacity)
            RdProperty.write(ctx, buffer, value._bounds)
            RdProperty.write(ctx, buffer, value._border)
            RdList.write(ctx, buffer, value._sizes)
            RdProperty.write(ctx, buffer, value._cursor)
            RdProperty.write(ctx, buffer, value._customTooltip)
        }
        
        /**
         * Each nullable marshaller is built once here. It is shared by read, which decodes
         * incoming properties, and by the secondary constructor, which creates local ones, so both
         * kinds use the same encoding.
         */
        private val __BeMarginModifierNullableSerializer = BeMarginModifier.nullable()
        private val __BeBackgroundColorModifierNullableSerializer = BeBackgroundColorModifier.nullable()
        private val __BeOpacityModifierNullableSerializer = BeOpacityModifier.nullable()
        private val __BeBoundsModifierNullableSerializer = BeBoundsModifier.nullable()
        private val __BeBorderModifierNullableSerializer = BeBorderModifier.nullable()
        private val __BeCursorModifierNullableSerializer = BeCursorModifier.nullable()
        private val __BeTooltipNullableSerializer = BeTooltip.nullable()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val margin: IProperty<BeMarginModifier?> get() = _margin
    /**
     * These getters return the same objects as the private fields, typed as the plain reactive
     * interfaces. Setting backgroundColor.value therefore changes the synchronized property
     * itself.
     */
    val backgroundColor: IProperty<BeBackgroundColorModifier?> get() = _backgroundColor
    val opacity: IProperty<BeOpacityModifier?> get() = _opacity
    val bounds: IProperty<BeBoundsModifier?> get() = _bounds
    val border: IProperty<BeBorderModifier?> get() = _border
    val sizes: IMutableViewableList<BeSizeModifier> get() = _sizes
    val cursor: IProperty<BeCursorModifier?> get() = _cursor
    val customTooltip: IProperty<BeTooltip?> get() = _customTooltip
    //initializer
    init {
        // Each style property is registered under its name as a child. This lets it be bound, and
        // given an id, together with this control.
        bindableChildren.add("margin" to _margin)
        bindableChildren.add("backgroundColor" to _backgroundColor)
        bindableChildren.add("opacity" to _opacity)
        bindableChildren.add("bounds" to _bounds)
        bindableChildren.add("border" to _border)
        bindableChildren.add("sizes" to _sizes)
        bindableChildren.add("cursor" to _cursor)
        bindableChildren.add("customTooltip" to _customTooltip)
    }
    
    //secondary constructor
    internal constructor(
        content: BeControl
    ) : this(
        RdProperty<BeMarginModifier?>(null, __BeMarginModifierNullableSerializer),
        RdProperty<BeBackgroundColorModifier?>(null, __BeBackgroundColorModifierNullableSerializer),
        RdProperty<BeOpacityModifier?>(null, __BeOpacityModifierNullableSerializer),
        RdProperty<BeBoundsModifier?>(null, __BeBoundsModifierNullableSerializer),
        RdProperty<BeBorderModifier?>(null, __BeBorderModifierNullableSerializer),
        RdList(BeSizeModifier),
        RdProperty<BeCursorModifier?>(null, __BeCursorModifierNullableSerializer),
        RdProperty<BeTooltip?>(null, __BeTooltipNullableSerializer),
        content,
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The style fields are printed first, then content, then the inherited fields, each on its
        // own line.
        printer.println("BeStyleControl (")
        // Inside indent the printer is the receiver, so the bare print and println calls go to the
        // same printer, indented one level.
        printer.indent {
            print("margin = "); _margin.print(printer); println()
            print("backgroundColor = "); _backgroundColor.print(printer); println()
            print("opacity = "); _opacity.print(printer); println()
            print("bounds = "); _bounds.print(printer); println()
            print("border = "); _border.print(printer); println()
            print("sizes = "); _sizes.print(printer); println()
            print("cursor = "); _cursor.print(printer); println()
            print("customTooltip = "); _customTooltip.print(printer); println()
            print("content = "); content.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, so the caller decides what
        // follows.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeStyleControl   {
        // Every field, including content, is cloned polymorphically. Unlike read, no id is
        // attached to the new instance.
        return BeStyleControl(
            _margin.deepClonePolymorphic(),
            _backgroundColor.deepClonePolymorphic(),
            _opacity.deepClonePolymorphic(),
            _bounds.deepClonePolymorphic(),
            _border.deepClonePolymorphic(),
            _sizes.deepClonePolymorphic(),
            _cursor.deepClonePolymorphic(),
            _customTooltip.deepClonePolymorphic(),
            content.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}

/*
 * Defines a text label control for the UI automation model whose state lives in rd reactive
 * properties, together with the marshaller that serializes it. read and write move the entity id
 * first, then the fields inherited from BeAbstractText, then the label's own settings and text, in
 * one fixed order both sides must share. read rebuilds each property from the buffer and restores
 * the id with withId. The init blocks prepare the text property and register settings and text as
 * bindable children, and deepClone copies each property through deepClonePolymorphic.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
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
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private primary constructor takes fully built properties and forwards all but settings and
 * _text to BeAbstractText. Other code uses the wrapText-only constructor or the companion's read.
 * That constructor supplies defaults: empty text, target and controlId, null icon and tooltip,
 * shortcutIndex -1, enabled true, and an unset visibility.
 */
class BeLabel private constructor(
  val settings: BeTextSettings,
  private val _text: RdProperty<String>,
  wrapText: Boolean,
  _icon: RdProperty<IconModel?>,
  _shortcutIndex: RdProperty<Int>,
  _target: RdProperty<String>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeAbstractText(wrapText, _icon, _shortcutIndex, _target, _enabled, _controlId, _tooltip, _focus, _visible)
{
    //companion
    
    companion object : IMarshaller<BeLabel> {
        override val _type: KClass<BeLabel> = BeLabel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeLabel  {
            // The id comes first because write emits value.rdid before anything else. It is
            // attached to the new object only after construction, by withId below.
            val _id = RdId.read(buffer)
            val wrapText = buffer.readBool()
            // Icon and tooltip use the nullable serializers declared at the end of the companion,
            // so an absent icon or tooltip round-trips as null.
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _shortcutIndex = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _target = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Settings and text are read after every base-class field, matching write, where they
            // are also emitted last.
            val settings = BeTextSettings.read(ctx, buffer)
            val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val res = BeLabel(
            settings,
            _text,
            wrapText,
            _icon,
            _shortcutIndex,
            _target,
            _enabled,
            _controlId,
            _tooltip,
            _focus,
            _visible
            )
            // withId applies the id read at the start, so the rebuilt label keeps the identity it
            // had on the writing side.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeLabel)  {
            // The order must be the exact mirror of read: id, wrapText, the six base RdProperty
            // values, focus, visibility, then settings and text. Any change here needs the same
            // change in read.
            value.rdid.write(buffer)
            buffer.writeBool(value.wrapText)
            RdProperty.write(ctx, buffer, value._icon)
            RdProperty.write(ctx, buffer, value._shortcutIndex)
            RdProperty.write(ctx, buffer, value._target)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            BeTextSettings.write(ctx, buffer, value.settings)
            RdProperty.write(ctx, buffer, value._text)
        }
        
        /**
         * This is built once in the companion and shared by read and the secondary constructor.
         * AbstractPolymorphic lets the icon be any IconModel subtype, and nullable() admits null.
         */
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    
    
    //fields
    val text: IProperty<String> get() = _text
    //initializer
    init {
        // This runs before the next init block, so the flag is already set on _text when _text is
        // registered as a bindable child.
        _text.optimizeNested = true
    }
    
    /**
     * Only settings and text are added in this block, under the names settings and text; the
     * base-class properties are not registered here.
     */
    init { bindableChildren.add("settings" to settings); bindableChildren.add("text" to _text) }
    //secondary constructor
    constructor(
        wrapText: Boolean
    ) : this(
        BeTextSettings(),
        RdProperty<String>("", FrameworkMarshallers.String),
        wrapText,
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdProperty<Int>(-1, FrameworkMarshallers.Int),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeLabel (")
        printer.indent {
            print("settings = "); settings.print(printer); println()
            // Fields print in constructor-parameter order, which differs from the wire order,
            // where settings and text come last.
            print("text = "); _text.print(printer); println()
            print("wrapText = "); wrapText.print(printer); println()
            print("icon = "); _icon.print(printer); println()
            print("shortcutIndex = "); _shortcutIndex.print(printer); println()
            print("target = "); _target.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeLabel   {
        // The copy is built through the private constructor without withId, so unlike read this
        // code gives it no id. wrapText is a plain Boolean and is passed as is.
        return BeLabel(
            settings.deepClonePolymorphic(),
            _text.deepClonePolymorphic(),
            wrapText,
            _icon.deepClonePolymorphic(),
            _shortcutIndex.deepClonePolymorphic(),
            _target.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}

/*
 * Models a text-input control as a reactive text value plus BeTextBoxSettings, layered on the base
 * control state that BeControl receives: enabled, control id, nullable tooltip, a focus signal and
 * optional visibility. The companion marshaller writes the base fields first, then the text, then
 * the nested settings. Read consumes them in that same order and hands them to the private
 * constructor, whose parameter order differs from the wire order. Only text and settings are
 * registered here as bindable children.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeTextControl private constructor(
    private val _text: RdProperty<String>,
    val settings: BeTextBoxSettings,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeTextControl> {
        /**
         * The nullable string marshaller is built once and shared by read and by the secondary
         * constructor's default tooltip property.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        override val _type: KClass<com.jetbrains.ide.model.uiautomation.BeTextControl> = BeTextControl::class
        /**
         * Reads the id, then enabled, controlId, tooltip, focus and visible, and only then text
         * and settings, matching write field for field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextControl  {
            val _id = RdId.read(buffer)
            val enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val settings = BeTextBoxSettings.read(ctx, buffer)
            // Wire order puts text and settings last, but the constructor takes them first, so the
            // arguments are reordered here.
            return BeTextControl(text, settings, enabled, controlId, tooltip, focus, visible).withId(_id)
        }
        
        /**
         * Base-class fields go before this class's own fields, and read relies on exactly this
         * order.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextControl)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RdProperty.write(ctx, buffer, value._text)
            // The nested settings are written through BeTextBoxSettings.write, which adds its own
            // id and fields after this control's data.
            BeTextBoxSettings.write(ctx, buffer, value.settings)
        }
        
        
    }
    //fields
    val text: IProperty<String> get() = _text
    //initializer
    init {
        // This flag is set in the first init block, before the text property is registered as a
        // child in the next one.
        _text.optimizeNested = true
    }
    
    init {
        // Text and settings are registered under these names, while the base fields are handed to
        // BeControl through the constructor.
        bindableChildren.add("text" to _text)
        bindableChildren.add("settings" to settings)
    }
    
    //secondary constructor
    constructor(
        settings: BeTextBoxSettings
    ) : this(
        RdProperty("", FrameworkMarshallers.String),
        settings,
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints this class's own fields first, then the inherited ones, all indented inside
        // "BeTextControl (" and a closing parenthesis.
        printer.println("BeTextControl (")
        printer.indent {
            print("text = "); _text.print(printer); println()
            print("settings = "); settings.print(printer); println()
            // These five come from BeControl and appear in the same order as on the wire.
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextControl   {
        // Deep-copies all seven parts, including the inherited ones, so the clone shares no
        // reactive state with the original; settings is copied through its own deepClone.
        return BeTextControl(
            _text.deepClonePolymorphic(),
            settings.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}

/*
 * Defines a password text box control whose state is a set of rd reactive properties and signals,
 * all passed up to BeControlWithEditableText. The companion marshaller writes the entity id and
 * then thirteen members in a fixed order, and read takes them back in that same order, so a change
 * to either method must be matched in the other. A public no-argument constructor builds the
 * control with default values; read and deepClone use the private constructor. print puts each
 * member on its own indented line, and deepClone copies every member through deepClonePolymorphic.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor takes properties and signals that are already built. Outside code can
 * only get instances through read, deepClone or the no-argument constructor. That constructor
 * starts with empty text, placeholder and control id, handledByParent false, enabled true and a
 * null tooltip, and leaves the optional properties without a value.
 */
class BePasswordTextBox private constructor(
    _text: RdProperty<String>,
    _placeholder: RdProperty<String>,
    _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
    _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
    _validationResult: RdOptionalProperty<ValidationResult>,
    _validationStyle: RdOptionalProperty<ValidationStyle>,
    _handledByParent: RdProperty<Boolean>,
    _revalidate: RdSignal<ValidationTrigger>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithEditableText(
        _text,
        _placeholder,
        _leftActions,
        _rightActions,
        _validationResult,
        _validationStyle,
        _handledByParent,
        _revalidate,
        _enabled,
        _controlId,
        _tooltip,
        _focus,
        _visible
    )
{
    //statics
    companion object : IMarshaller<BePasswordTextBox> {
        override val _type: KClass<BePasswordTextBox> = BePasswordTextBox::class
        /**
         * Both action lists and the default constructor share this serializer; AbstractPolymorphic
         * lets the list elements be concrete subtypes of BeAbstractButton rather than one fixed
         * class.
         */
        private val __BeAbstractButtonListSerializer = AbstractPolymorphic(BeAbstractButton.Companion).list()
        /**
         * Wraps the string marshaller so the tooltip can hold null, which is also its default.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePasswordTextBox  {
            // The id comes first because write emits value.rdid before any member; reading it here
            // keeps the buffer aligned for the thirteen member reads that follow.
            val _id = RdId.read(buffer)
            val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val _rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            // ValidationResult is passed as its own companion marshaller, while ValidationStyle,
            // ValidationTrigger and ControlVisibility each supply a marshaller field.
            val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // A signal is read with the marshaller of its payload: revalidate carries a
            // ValidationTrigger, and focus below carries no payload, so it uses Void.
            val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // withId assigns the id that was read first, and the cast narrows its result back to
            // BePasswordTextBox.
            return BePasswordTextBox(_text, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id) as BePasswordTextBox
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePasswordTextBox)  {
            // The write order must match read exactly: the id, then text through visible, which is
            // also the order of the constructor parameters.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._text)
            RdProperty.write(ctx, buffer, value._placeholder)
            RdOptionalProperty.write(ctx, buffer, value._leftActions)
            RdOptionalProperty.write(ctx, buffer, value._rightActions)
            RdOptionalProperty.write(ctx, buffer, value._validationResult)
            RdOptionalProperty.write(ctx, buffer, value._validationStyle)
            RdProperty.write(ctx, buffer, value._handledByParent)
            RdSignal.write(ctx, buffer, value._revalidate)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
        }
        
        
    }
    
    //secondary constructor
    constructor(): this(
        _text = RdProperty("", FrameworkMarshallers.String),
        _placeholder = RdProperty("", FrameworkMarshallers.String),
        _leftActions = RdOptionalProperty(__BeAbstractButtonListSerializer),
        _rightActions = RdOptionalProperty(__BeAbstractButtonListSerializer),
        _validationResult = RdOptionalProperty(ValidationResult),
        _validationStyle = RdOptionalProperty(ValidationStyle.marshaller),
        _handledByParent = RdProperty(false, FrameworkMarshallers.Bool),
        _revalidate = RdSignal(ValidationTrigger.marshaller),
        _enabled = RdProperty(true, FrameworkMarshallers.Bool),
        _controlId = RdProperty("", FrameworkMarshallers.String),
        _tooltip = RdProperty(null, __StringNullableSerializer),
        _focus = RdSignal(FrameworkMarshallers.Void),
        _visible = RdOptionalProperty(ControlVisibility.marshaller)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BePasswordTextBox (")
        // Each member prints itself, so nested values such as the action lists appear in their own
        // printed form inside the indented block.
        printer.indent {
            print("text = "); _text.print(printer); println()
            print("placeholder = "); _placeholder.print(printer); println()
            print("leftActions = "); _leftActions.print(printer); println()
            print("rightActions = "); _rightActions.print(printer); println()
            print("validationResult = "); _validationResult.print(printer); println()
            print("validationStyle = "); _validationStyle.print(printer); println()
            print("handledByParent = "); _handledByParent.print(printer); println()
            print("revalidate = "); _revalidate.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BePasswordTextBox   {
        // Each property and signal is cloned on its own, so the copy gets its own reactive
        // members; the private constructor is used because the no-argument one would build fresh
        // defaults instead.
        return BePasswordTextBox(
            _text.deepClonePolymorphic(),
            _placeholder.deepClonePolymorphic(),
            _leftActions.deepClonePolymorphic(),
            _rightActions.deepClonePolymorphic(),
            _validationResult.deepClonePolymorphic(),
            _validationStyle.deepClonePolymorphic(),
            _handledByParent.deepClonePolymorphic(),
            _revalidate.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}

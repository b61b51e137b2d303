/*
 * Models a search box control that the rd framework synchronizes between processes. It adds a
 * Place value to the text, placeholder, action, validation, enabled, id, tooltip, focus and
 * visibility members handled by BeControlWithEditableText. The companion marshaller writes the id,
 * then the thirteen reactive members, then place, and reads them back in that same order,
 * attaching the id through withId. The public constructor fills every member with a default value,
 * while print and deepClone walk the same member list.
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
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come either from the marshaller, which supplies
 * deserialized members, or from the public constructor, which supplies defaults; place is the only
 * member kept here rather than passed to the base class.
 */
class BeSearchBox private constructor(
    val place: Place = Place.Default,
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
    ) {

    /**
     * The companion is itself the marshaller for the type, so BeSearchBox can be passed anywhere
     * an IMarshaller<BeSearchBox> is expected.
     */
    companion object : IMarshaller<BeSearchBox> {
        override val _type: KClass<BeSearchBox>
            get() = BeSearchBox::class

        /**
         * The read order must match write step for step because the buffer carries no field names;
         * swapping two String properties, for example text and placeholder, would silently
         * exchange their values instead of failing.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSearchBox {
            val _id = RdId.read(buffer)
            val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Both action lists use the same polymorphic list serializer, so each button is read
            // back as its concrete BeAbstractButton subtype.
            val _leftActions = RdOptionalProperty.read(ctx, buffer, beAbstractButtonListSerializer)
            val _rightActions = RdOptionalProperty.read(ctx, buffer, beAbstractButtonListSerializer)
            val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Tooltip is the one String member read with the nullable serializer, so a null
            // tooltip survives the round trip.
            val _tooltip = RdProperty.read(ctx, buffer, stringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Place comes last on the wire, after all thirteen reactive members, matching the
            // final step of write.
            val place = buffer.readEnum<Place>()
            // withId attaches the identifier read at the start, so the rebuilt control carries the
            // id that write put on the wire.
            return BeSearchBox(
                place,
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
            ).withId(_id)
        }

        /**
         * Writes the rdid before anything else, then each member in constructor order, then place;
         * read depends on this exact sequence.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSearchBox) {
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
            buffer.writeEnum(value.place)
        }

        /**
         * Declared in the companion so the marshaller and the public constructor share one list
         * serializer and one nullable String serializer.
         */
        private val beAbstractButtonListSerializer = list(AbstractPolymorphic(BeAbstractButton))
        private val stringNullableSerializer = nullable(FrameworkMarshallers.String)
    }

    /**
     * Prints place first even though it is written last on the wire, then one "name = value" line
     * per member inside an indented block closed by ")".
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("BeSearchBox (")
        printer.indent {
            print("place = "); place.print(printer); println()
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
    /**
     * Clones each member with deepClonePolymorphic and reuses the place enum value as is; withId
     * is not called here, so this method does not give the copy the original's rdid.
     */
    override fun deepClone(): BeSearchBox   {
        return BeSearchBox(
            place,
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

    /**
     * Default state: empty text, placeholder and controlId, handledByParent false, enabled true,
     * tooltip null, and unset optional properties for actions, validation and visibility; for
     * example BeSearchBox() starts enabled with place Place.Default.
     */
    constructor(place: Place = Place.Default) : this(
        place,
        RdProperty("", FrameworkMarshallers.String),
        RdProperty("", FrameworkMarshallers.String),
        RdOptionalProperty<List<BeAbstractButton>>(beAbstractButtonListSerializer),
        RdOptionalProperty<List<BeAbstractButton>>(beAbstractButtonListSerializer),
        RdOptionalProperty(ValidationResult),
        RdOptionalProperty(ValidationStyle.marshaller),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdSignal(ValidationTrigger.marshaller),
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty(null, stringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
}

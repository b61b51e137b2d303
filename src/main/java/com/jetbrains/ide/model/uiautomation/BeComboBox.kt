/*
 * Models a combo box control kept in sync over the rd protocol, adding a list of child controls as
 * choices, an editable flag, a selected index and text-box settings to the editable-text base. The
 * companion marshaller reads and writes the entity id, then the thirteen base members, then the
 * four own members, and both sides must keep exactly that order. The secondary constructor builds
 * a fresh instance with defaults. Init registers the own members as bindable children. deepClone
 * rebuilds every member through the private constructor.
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
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor takes every reactive member ready-made; own members come first in its
 * parameter list, while on the wire they come last.
 */
class BeComboBox private constructor(
    private val _values: RdList<BeControl>,
    private val _isEditable: RdProperty<Boolean>,
    private val _selectedIndex: RdProperty<Int>,
    val settings: BeTextBoxSettings,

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
                            _text, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent,
                            _revalidate, _enabled, _controlId, _tooltip, _focus, _visible
) {
    /**
     * The class object is itself the marshaller, so it can be passed wherever an
     * IMarshaller<BeComboBox> is expected.
     */
    companion object : IMarshaller<BeComboBox> {
        override val _type: KClass<BeComboBox> = BeComboBox::class

        /**
         * Shared by read and by the secondary constructor, so left and right actions always use
         * the same polymorphic list serializer.
         */
        private val __BeAbstractButtonListSerializer = AbstractPolymorphic(BeAbstractButton).list()

        /**
         * Tooltip is the only nullable string member; this wraps the plain string marshaller with
         * null support.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeComboBox {
            // The entity id is read before any member but is applied only after construction,
            // through withId at the end.
            val _id = RdId.read(buffer)

            // inherited properties come first on the wire, then this control's own
            val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val _rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)

            // Choices are decoded polymorphically, so each element may be any registered BeControl
            // subtype.
            val _values = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            val _isEditable = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _selectedIndex = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            // settings is not a reactive property but a nested entity with its own reader, and it
            // is taken last.
            val settings = BeTextBoxSettings.read(ctx, buffer)
            val res = BeComboBox(_values, _isEditable, _selectedIndex, settings, _text, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent,
                                                                _revalidate, _enabled, _controlId, _tooltip, _focus, _visible
            )
            // Returns the new instance carrying the id read from the buffer.
            return res.withId(_id)
        }

        /**
         * Mirrors read step for step: id, base members in the same order, then values, isEditable,
         * selectedIndex and settings. Changing one side without the other misaligns every later
         * field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeComboBox) {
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
            RdList.write(ctx, buffer, value._values)
            RdProperty.write(ctx, buffer, value._isEditable)
            RdProperty.write(ctx, buffer, value._selectedIndex)
            BeTextBoxSettings.write(ctx, buffer, value.settings)
        }
    }

    /**
     * These views expose the rd objects through plain reactive interfaces, so callers do not
     * depend on the rd-specific types.
     */
    val values: IMutableViewableList<BeControl> get() = _values
    val isEditable: IProperty<Boolean> get() = _isEditable
    /**
     * Starts at 0 from the secondary constructor even when values is empty; nothing in this class
     * checks it against the size of values.
     */
    val selectedIndex: IProperty<Int> get() = _selectedIndex

    init {
        // optimizeNested is set only on the two scalar properties; the list and settings are left
        // as they are.
        _isEditable.optimizeNested = true
        _selectedIndex.optimizeNested = true
        // Each own member is registered under its name so it binds along with this control; base
        // members are not added here.
        bindableChildren.add("values" to _values)
        bindableChildren.add("isEditable" to _isEditable)
        bindableChildren.add("selectedIndex" to _selectedIndex)
        bindableChildren.add("settings" to settings)
    }

    /**
     * Only settings must be supplied. All other members start with defaults: empty values, not
     * editable, index 0, empty text, placeholder and controlId, enabled true, handledByParent
     * false, tooltip null, and the optional properties unset.
     */
    constructor(
        settings: BeTextBoxSettings
    ) : this(
        RdList<BeControl>(AbstractPolymorphic(BeControl)),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdProperty<Int>(0, FrameworkMarshallers.Int),
        settings,
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<ValidationResult>(ValidationResult),
        RdOptionalProperty<ValidationStyle>(ValidationStyle.marshaller),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdSignal<ValidationTrigger>(ValidationTrigger.marshaller),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )

    /**
     * Prints own members before the base ones, the reverse of the wire order, inside one indented
     * "BeComboBox ( ... )" block.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("BeComboBox (")
        printer.indent {
            print("values = "); _values.print(printer); println()
            print("isEditable = "); _isEditable.print(printer); println()
            print("selectedIndex = "); _selectedIndex.print(printer); println()
            print("settings = "); settings.print(printer); println()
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
     * Each member is cloned with deepClonePolymorphic and passed in the private constructor's
     * order. Unlike read, no withId call is made, and init runs again for the new instance.
     */
    override fun deepClone(): BeComboBox  {
        return BeComboBox(
            _values.deepClonePolymorphic(),
            _isEditable.deepClonePolymorphic(),
            _selectedIndex.deepClonePolymorphic(),
            settings.deepClonePolymorphic(),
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
